package com.braratec.secure.vpn.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.models.api_response.SignUpResponsePricePlan
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.util.showToast
import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener
import kotlinx.coroutines.launch
import org.json.JSONObject

// Part 5 of 10 of MainViewModel. This part holds the server selection, the settings updates,
// the SSL Commerz payment flow with its verification request, and the banner loading.
// Members used here, declared in other parts:
//   val applicationSettings: ApplicationSettings
//   val signUpResponseData: SignUpResponseData?
//   val loggedUserCredentials: Pair<String, String>?
//   val dashboardDefaultProtocol: Int
//   fun getFilteredVpnServerList(searchString: String?): List<SignUpResponseServerCategory>
//   fun refreshUserSession(function: ((Boolean) -> Unit)? = null)
//   fun showProgressBar(z: Boolean)
//   fun hideProgressBar()
class MainViewModel : BaseViewModel() {

    //  MARK: Variables
    lateinit var dataStore: AppDataStore
    private lateinit var TAG : String
    private lateinit var theVpnStatus: ITheVpnStatus




    // ---------------------- Functions ----------------------------------------------------------

    @SuppressLint("LogNotTimber")
    fun selectAServerAgainstSelectedProtocol() {
        val list = getFilteredVpnServerList(null).shuffled().shuffled()

        Log.i(TAG, "selectAServerAgainstSelectedProtocol getFilteredVpnServerList ${list.size} Dashboard Protocol ${dashboardDefaultProtocol}")

        var isServerAvailable = false

        for (category in list) {
            Log.i(TAG, "selectAServerAgainstSelectedProtocol Server Count : ${category.server_list.size}")
            if (isServerAvailable) break

            for (server in category.server_list) {
                if (!isServerAvailable) {
                    Log.i(TAG, "Server Type: ${server.type}, Protocol: $dashboardDefaultProtocol")
                    if (dashboardDefaultProtocol == server.type) {
                        Log.i(TAG, "Selected Server Name: ${server.serverName}")
                        Log.i(TAG, "Selected Server Country Name: ${server.countryName}")
                        Log.i(TAG, "Selected Server Ip: ${server.ip}")
                        Log.i(TAG, "Selected Server IpId: ${server.ipId}")
                        Log.i(TAG, "Selected Server vpnServerId: ${server.vpnServerId}")

                        val updatedSettings = applicationSettings.copy(selectedServer = server)
                        theVpnStatus.updateApplicationSettings(updatedSettings)

                        isServerAvailable = true
                    }
                }

            }
        }
    }


    fun updateUserSettings(context: Context? = null, settings: ApplicationSettings) {
        if(context != null) {
            showToast(context, "New Configuration will apply after reconnection", Toast.LENGTH_LONG)
        }
        theVpnStatus.updateApplicationSettings(settings)
    }



    fun updateSplitTunnelSettings(splitTunnelConfigs: SplitTunnelConfigs? = null, context: Context? = null) {
        splitTunnelConfigs?.let {
            val settingsReset = applicationSettings.copy(
                splitTunnelConfigs = SplitTunnelConfigs(
                    type = it.type,
                    packageNameList = emptyList()
                )
            )
            updateUserSettings(settings = settingsReset)

            val updatedSettings = applicationSettings.copy(
                splitTunnelConfigs = SplitTunnelConfigs(
                    type = it.type,
                    packageNameList = it.packageNameList ?: emptyList()
                )
            )
            updateUserSettings(settings = updatedSettings)


            if(context != null) {
                showToast(context, "New Configuration will apply after reconnection", Toast.LENGTH_LONG)
            }
        }

    }

    @SuppressLint("LogNotTimber")
    fun showSslCommerzDialog(selectedPlan: SignUpResponsePricePlan?, context: Context, result: ((Boolean) -> Unit)? = null) {
        signUpResponseData?.sslCommerzConfig?.let {
            val currentTime = System.currentTimeMillis()
            val selectedPlanId = selectedPlan?.id ?: "0"
            val userName = loggedUserCredentials?.first
            val transactionID = "Klox${currentTime}PP${selectedPlanId}UU$userName"


            Log.i(TAG, "Store ID: |-${it.storeId}-|")
            Log.i(TAG, "Sandbox mode: ${it.isSandbox}")
            Log.i(TAG, "Transaction Number: $transactionID")
            Log.i(TAG, "Selected Plan Price: USD  ${selectedPlan?.price ?: 0.0}")

            val sslCommerzInitialization = SSLCommerzInitialization(
                it.storeId, it.storePassword, (selectedPlan?.price ?: 0.0),
                "USD", transactionID,
                "Service", if(it.isSandbox != false){"TESTBOX"} else {"LIVE"}
            )

            IntegrateSSLCommerz
                .getInstance(context)
                .addSSLCommerzInitialization(sslCommerzInitialization)
                .buildApiCall(object : SSLCTransactionResponseListener{
                    override fun transactionSuccess(info: SSLCTransactionInfoModel?) {

                        if (info != null && info.tranId != null){
                            paymentVerification(info.tranId, info.currencyAmount) {isSuccess ->
                                result?.invoke(isSuccess)
                            }
                        }
                        else {
                            refreshUserSession()
                            result?.invoke(true)
                        }
                    }

                    override fun transactionFail(info: String?) {
                        result?.invoke(false)
                    }

                    override fun closed(p0: String?) {
                        result?.invoke(false)
                    }
                })
        }
    }



    // ----------------------- Network Calls ------------------------------------------------------
    // ----------------------------------------------------------------------------------------------------------------

    @SuppressLint("LogNotTimber")
    fun paymentVerification(transactionId: String, price: String, responseResult : ((isSuccess : Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            val baseUrl = dataStore.getTempBaseUrl()
            showProgressBar()
            val userName: String = dataStore.getUserName()
            val password: String = dataStore.getUserPassword()
            val deviceId: String = dataStore.getDeviceID()
            checkConnectivityAndRun(onComplete = { hideProgressBar() }) {

                "${baseUrl}v1/app/payment/verification".httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(
                        JSONObject().apply{
                            put("username", userName)
                            put("password", password)
                            put("tran_id" , transactionId)
                            put("price", price)
                            put("device_id", deviceId)
                            put("device_type", "1")
                            put("application_id", "YOUR_APPLICATION_ID")
                            put("application_version", "1.1.1")
                            put("application_version_code", 7)
                            put("vpnAppVersion", "1.1.1 (7)")
                        }.toString()
                    )
                    .responseString { request, response, result ->
                        hideProgressBar()
                        when (result) {
                            is Result.Failure -> {
                                val ex: FuelError = result.getException() as FuelError
                                Log.d(TAG, ex.message ?: "")
                                responseResult?.invoke(false)
                            }
                            is Result.Success -> {
                                viewModelScope.launch {
                                    onPaymentVerificationSuccess(result = result,
                                                                mainViewModel = this@MainViewModel,
                                                                responseResult = responseResult)
                            } }
                        }
                    }
            }
        }
    }


    fun updateAppSettingsOld(context: Context? = null, settings: ApplicationSettings, initiateConnection: Boolean = false) {
        // The launched coroutine does no work; the given settings are not applied here.
        viewModelScope.launch {
        }

    }

    // ----------------------------------------------------------------------------------------------------------------
    // ------------ Get Banner Api -------------------------

    fun gatherBannerDetails() {
        viewModelScope.launch {
            val baseUrl = dataStore.getBaseUrl()
            checkConnectivityAndRun {

                "${baseUrl}v1/app/banners".httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(
                        JSONObject().apply{
                            put("user_type", signUpResponseData?.userType)
                            put("application_id", "YOUR_APPLICATION_ID")
                        }.toString()
                    )
                    .responseString { request, response, result ->
                        when (result) {
                            is Result.Failure -> {}
                            is Result.Success -> {
                                viewModelScope.launch {
                                    onBannerDetailsSuccess(result = result,
                                        mainViewModel = this@MainViewModel)
                                } }
                        }
                    }
            }
        }
    }


}
