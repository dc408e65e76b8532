/*
 * Sends one login attempt per call, with every option set by the caller. The order is fixed: an
 * optional delay and progress bar come first, then the base URL, device id and push id are read.
 * The request is built and fired only after checkConnectivityAndRun takes its success path. The
 * last_login_ip field reuses deviceLocationIpAddress, which applyPingResponse fills, so that value
 * depends on an earlier ping having completed. With the constants below, vpnAppVersion is sent as
 * "1.1.1 (7)".
 */
package com.braratec.secure.vpn.ui.main

import android.annotation.SuppressLint
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.util.rootedState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Posts the credentials and device details to v1/app/login. A failure reports false through
 * responseResult, and a success is handed to LoginResultHandler.
 */
@SuppressLint("HardwareIds")
internal suspend fun MainViewModel.runTryToLogin(
    delayForHttpCallMS: Long? = 0L,
    showInProgress: Boolean = true,
    useBaseUrl: Boolean = false,
    username: String,
    password: String,
    isGoogleRequest: Boolean? = null,
    afterConnectedCall: Boolean = false,
    doDirectSignup: Boolean? = null,
    responseResult: ((Boolean) -> Unit)? = null,
    createInitialSettings: Boolean = false,
    navigateOnSuccess: Boolean = true,
    ) {

    // A null delay skips waiting entirely; with the default of 0L, delay returns at once.
    if (delayForHttpCallMS != null) delay(delayForHttpCallMS)
    if (showInProgress) showProgressBar()

    // The default false sends the request to the temp base URL, the same one the ping call uses.
    val baseUrl = if (useBaseUrl) dataStore.getBaseUrl() else dataStore.getTempBaseUrl()
    val versionCode = 7
    val appName = "YOUR_APPLICATION_ID"
    val appVersion = "1.1.1"
    val deviceID = dataStore.getDeviceID()
    val brand = Build.MANUFACTURER
    val model = Build.MODEL
    val osName = "Android"
    val osVersion = Build.VERSION.RELEASE
    val osPlatform: String = Build.CPU_ABI

    // This is resolved once, so the request body and LoginResultHandler get the same id. JSONObject.put
    // with a null value leaves the key out of the body.
    val oneSignalId: String? = notificationRepository.resolvePushSubscriptionId()

    Log.i(TAG, "OneSignal ID: $oneSignalId")


    // If the connectivity check fails, no request is sent and responseResult is never called, and
    // the progress bar is hidden even when showInProgress was false.
    checkConnectivityAndRun(
        ifFailed = {
            hideProgressBar()
        },
        ifSuccess = {
            val fuelInit = baseUrl
                .plus("v1/app/login")
                .httpPost()
                .useHttpCache(false)
                .header(FuelBaseConfig.cacheControlHeaders)
                .header("Content-Type" to "application/json")

            val postData = JSONObject()
            postData.put("username", username.trim())
            postData.put("password", password.trim())
            if (isGoogleRequest != null) {
                // A null isGoogleRequest leaves is_google_request out of the body; true and false
                // become the strings YES and NO.
                postData.put("is_google_request", if (isGoogleRequest) "YES" else "NO")
            }
            if (!afterConnectedCall) {
                // When afterConnectedCall is true, the IP field is omitted from the body.
                postData.put("last_login_ip", deviceLocationIpAddress)
            }
            postData.put("device_id", deviceID)
            postData.put("device_type", "1")
            postData.put("brand", brand)
            postData.put("model", model)
            postData.put("osName", osName)
            postData.put("return_server_configuration", "NO")
            postData.put("osVersion", osVersion)
            postData.put("osPlatform", osPlatform)
            postData.put("isRooted", rootedState)
            postData.put("application_id", appName)
            postData.put("onesignal_push_subscription_id", oneSignalId)
            postData.put("vpnAppVersion", "$appVersion ($versionCode)")
            postData.put("application_version", appVersion)
            postData.put("application_version_code", versionCode)
            if (doDirectSignup != null) {
                // Unlike is_google_request, allow_direct_signup is always sent: null falls to the
                // else branch and sends NO, the same as false.
                postData.put("allow_direct_signup", if (doDirectSignup) "YES" else "NO")
            }else{
                postData.put("allow_direct_signup", "NO")
            }

            val fuelCall: Request = fuelInit.jsonBody(postData.toString())
            fuelCall.responseString { _, _, result ->
                if (showInProgress) hideProgressBar()
                // The progress bar is hidden before either branch runs, but only when this call
                // showed it.
                when (result) {
                    is Result.Failure -> {
                        val ex = result.getException()
                        System.out.print(ex)

                        Log.d(TAG, ex.message ?: "")

                        // Without a responseResult the caller gets no signal of a failed request,
                        // and the error is only logged.
                        if (responseResult != null) {
                            responseResult.invoke(false)
                        }
                    }
                    is Result.Success -> {
                        // The response callback is not a suspend context, so the success path runs
                        // in a coroutine on viewModelScope, and a null push id is replaced with
                        // NO_PUSH_SUBSCRIPTION_ID here.
                        viewModelScope.launch {
                            LoginResultHandler(
                                result,
                                this@runTryToLogin,
                                responseResult,
                                onesignalPushSubscriptionId = oneSignalId ?: INotificationRepository.NO_PUSH_SUBSCRIPTION_ID,
                                createInitialSettings = createInitialSettings,
                                navigateOnSuccess = navigateOnSuccess,
                                username = username
                            ).handle()
                        }
                    }
                }
            }

        }
    )
}
