package com.braratec.secure.vpn.ui.main

import android.content.Context
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.util.DeviceCountryCode
import com.braratec.secure.vpn.ui.util.openUpgradePage
import com.braratec.secure.vpn.ui.util.rootedState
import com.braratec.secure.vpn.ui.util.showToast
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainViewModel(
    internal val dataStore: AppDataStore,
    internal val appCurrentStatus: IAppStatus,
    internal val notificationRepository: INotificationRepository,
) : BaseViewModel() {
    val TAG: String = MainViewModel::class.java.simpleName

    /**
     * Set when the upgrade page was opened; checked and cleared by
     * [refreshAfterUpgradeReturn].
     */
    private var awaitingUpgradeReturn = false

    fun reloadServerList() {
        viewModelScope.launch {
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()
            tryToLogin(username, password)
        }
    }

    /**
     * Open the upgrade page in the system browser and flag the session as
     * awaiting a refresh for when the user returns.
     */
    fun startUpgradeFlow(context: Context) {
        if (openUpgradePage(context)) {
            // The flag is set only when the page actually opened; if nothing could open it, the
            // toast is shown and no refresh will follow.
            awaitingUpgradeReturn = true
        } else {
            context.showToast("No browser available to open the payment page")
        }
    }

    /**
     * Call when the app returns to the foreground. If an upgrade was started,
     * refresh the user session once.
     */
    fun refreshAfterUpgradeReturn() {
        if (!awaitingUpgradeReturn) return
        // The flag is cleared before the refresh starts, so later returns to the foreground do not
        // trigger another refresh until a new upgrade flow sets it again.
        awaitingUpgradeReturn = false
        Log.i(TAG, "Back from the payment page — refreshing the session")
        refreshUserSession()
    }

    fun refreshUserSession(onComplete: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()
            // Without both stored values no login is attempted, and the callback still runs, with
            // false.
            if (username.isEmpty() || password.isEmpty()) {
                Log.w(TAG, "Session refresh skipped: no stored credentials")
                onComplete?.invoke(false)
                return@launch
            }
            // This is a silent refresh: no progress bar and no navigation, unlike the defaults
            // used by reloadServerList.
            tryToLogin(username, password, onComplete = onComplete, showProgress = false, navigateOnSuccess = false)
        }
    }

    fun updateAppCurrentStatus(status: AppCurrentStatus) {
        appCurrentStatus.updateCurrentStatus(status)
    }

    fun getCountryCode(context: Context) {
        viewModelScope.launch {
            countryCodeLookup(context, this@MainViewModel)
        }
    }

    fun tryToSignUp(
        context: Context,
        username: String,
        password: String,
        needEmailVerification: Boolean = true,
    ) {
        viewModelScope.launch {
            showProgressBar()
            // These values are read once, before the connectivity check, and the request body uses
            // these copies.
            val passedTempBaseUrl = dataStore.getTempBaseUrl()
            val passedDeviceId = dataStore.getDeviceID()
            val passedCountry = DeviceCountryCode.getCountryCode(context)
            val passedOneSignalId = notificationRepository.resolvePushSubscriptionId()

            checkConnectivityAndRun(
                progressHandler = {
                    hideProgressBar()
                },
            ) {
                // The base URL is joined without a separator, so it must end with "/" to give
                // ".../v1/app/sign-up".
                val api = "${passedTempBaseUrl}v1/app/sign-up"

                val url = api.httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")


                val params = JSONObject()
                params.put("username", username.trim())
                params.put("password", password.trim())
                // The confirmation is always the same trimmed password, so it always matches.
                params.put("password_confirmation", password.trim())
                // The flag is sent as the string "1" or "0", not as a JSON boolean.
                params.put("enable_email_verification", if (needEmailVerification) "1" else "0")
                params.put("onesignal_push_subscription_id", passedOneSignalId)
                params.put(
                    "application_id",
                    "YOUR_APPLICATION_ID"
                )
                params.put("last_login_ip", getDeviceLocationIpAddress())
                params.put("udid", passedDeviceId)
                params.put("country", passedCountry)
                params.put("device_id", passedDeviceId)
                params.put("device_type", "1")
                params.put("application_version", "1.1.1")
                params.put("application_version_code", 7)
                // This combines the two version fields above: "1.1.1" and 7 give "1.1.1 (7)".
                params.put("vpnAppVersion", "1.1.1 (7)")
                params.put("brand", Build.MANUFACTURER)
                params.put("model", Build.MODEL)
                params.put("osName", "Android")
                params.put("osVersion", Build.VERSION.RELEASE)
                params.put("osPlatform", Build.CPU_ABI)

                params.put("isRooted", rootedState)



                val jsonBody = params.toString()

                url.jsonBody(jsonBody).responseString { _, _, result ->

                    // hide progressbar
                    hideProgressBar()

                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException() as FuelError
                            // A failure is only logged; the user gets no toast or callback.
                            Log.d(TAG, ex.message ?: "")
                        }
                        is Result.Success -> {
                            // The response callback runs outside the outer coroutine, so the
                            // success handling starts a new one in viewModelScope.
                            viewModelScope.launch {
                                onSignUpSuccess(
                                    username,
                                    password,
                                    result,
                                    needEmailVerification,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
