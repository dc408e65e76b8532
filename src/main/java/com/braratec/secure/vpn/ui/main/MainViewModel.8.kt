package com.braratec.secure.vpn.ui.main

import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.base.BaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject

// Account recovery requests: forgot-password OTP, OTP resend, OTP submission and password reset.
class MainViewModel(private val dataStore: AppDataStore) : BaseViewModel() {

    // ----------------------------------------------------------------
// for forgot password
// ----------------------------------------------------------------
fun requestForgotPasswordOtp(username: String) {
    viewModelScope.launch {
        showProgressBar()
        // The path is appended with no separator, so baseUrl must end with a slash. For example, a
        // base of ".../api/" gives ".../api/v1/app/reset-password-token-request".
        val baseUrl = dataStore.getTempBaseUrl()

        // onError hides the progress bar shown above, so a connectivity failure does not leave it
        // visible.
        checkConnectivityAndRun(onError = { hideProgressBar() }) {

            val path = "v1/app/reset-password-token-request"
            val url = "$baseUrl$path"

            url.httpPost()
                .useHttpCache(false)
                .header(FuelBaseConfig.cacheControlHeaders)
                .header("Content-Type" to "application/json")
                .jsonBody(JSONObject().apply {
                    put("username", username)
                    put("application_id", "YOUR_APPLICATION_ID")
                    put("verification_type", "2")
                }.toString())
                .responseString { _, _, result ->
                    hideProgressBar()
                    when (result) {
                        is Result.Failure -> {
                            // A failed request is only logged. The progress bar is already hidden
                            // and no dialog is shown.
                            val ex = result.getException() as FuelError
                            Log.d(TAG, ex.message ?: "")
                        }
                        is Result.Success -> {
                            viewModelScope.launch {
                                handleForgotPasswordOtpResult(this@MainViewModel, username, result)
                            }
                        }
                    }
                }
        }
    }
}

/**
 * Maps the forgot-password response to the UI. Failure shows an error dialog. Success shows a
 * notice, closes the full-screen view and starts the reserved timer.
 */
fun handleForgotPasswordOtpResult(
    viewModel: BaseViewModel,
    phoneNumber: String,
    result: Result<String, FuelError>,
) {
    when (result) {
        is Result.Failure -> {
            viewModel.showErrorDialog("Authentication", "Login failed. Please try again.")
        }
        is Result.Success -> {
            //Success, reset the page
            viewModel.showErrorDialog("Info", "OTP sent successfully")
            viewModel.hideFullScreen()
            // The countdown starts only after the server has accepted the request.
            viewModel.startReservedTimer(reservedOtpTimerValue)
        }

    }
}

fun resendToResentOtpCode(askedFor: String) {
    viewModelScope.launch {
        showProgressBar()
        val baseUrl = dataStore.getTempBaseUrl()
        // Username and password come from the data store rather than the caller, so resend uses
        // whatever credentials were last stored.
        val username = dataStore.getUserName()
        val password = dataStore.getUserPassword()

        checkConnectivityAndRun(onError = { hideProgressBar() }) {

            // Any askedFor other than "sign_up", including "forgot_pass", uses the reset-password
            // token endpoint.
            val path = if (askedFor == "sign_up") {
                "v1/app/resend-email-verification"
            } else if (askedFor == "forgot_pass") {
                "v1/app/reset-password-token-request"
            } else {
                "v1/app/reset-password-token-request"
            }
            val url = "$baseUrl$path"

            url.httpPost()
                .useHttpCache(false)
                .header(FuelBaseConfig.cacheControlHeaders)
                .header("Content-Type" to "application/json")
                .jsonBody(JSONObject().apply {
                    // The stored password is sent alongside the username on every resend.
                    put("username", username)
                    put("password", password)
                    put("application_id", "YOUR_APPLICATION_ID")
                    put("verification_type", "2")
                }.toString())
                .responseString { _, _, result ->
                    hideProgressBar()
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException() as FuelError
                            Log.d(TAG, ex.message ?: "")
                        }
                        is Result.Success -> {
                            // On success both this timer and the reserved timer started by
                            // handleResendOtpResult run.
                            startOtpTimer()
                            viewModelScope.launch {
                                handleResendOtpResult(result, this@MainViewModel, null)
                            }
                        }
                    }
                }
        }
    }
}

/**
 * Success starts the reserved timer before the notice and the optional callback. Failure shows the
 * error parsed from the response.
 */
fun handleResendOtpResult(
    result: Result<String, FuelError>,
    viewModel: BaseViewModel,
    onSuccess: (() -> Unit)? = null
) {
    when (result) {
        is Result.Success -> {
            viewModel.startReservedTimer(reservedOtpTimerValue)
            viewModel.showErrorDialog("Info", "OTP retry was successful.")
            onSuccess?.invoke()
        }
        is Result.Failure -> {
            // Extract the error message from the response body
            val errorMessage = viewModel.parseAirtelError(result.error)

            // Show the API's specific error
            viewModel.showErrorDialog("OTP Resend Error", errorMessage)
        }
    }
}

fun submitOtpCode(askedFor: String, otp: String) {
    viewModelScope.launch {
        showProgressBar()
        val baseUrl = dataStore.getTempBaseUrl()
        val username = dataStore.getUserName()

        checkConnectivityAndRun(onError = { hideProgressBar() }) {

            val path = "v1/app/token-verification"
            val url = "$baseUrl$path"

            url.httpPost()
                .useHttpCache(false)
                .header(FuelBaseConfig.cacheControlHeaders)
                .header("Content-Type" to "application/json")
                .jsonBody(JSONObject().apply {
                    put("username", username)
                    put("token", otp)
                    put("application_id", "YOUR_APPLICATION_ID")

                    // Both branches send the same token_type, so askedFor does not change the
                    // request body.
                    if (askedFor == "sign_up"){
                        put("token_type", "1")
                    } else {
                        put("token_type", "1")
                    }
                }.toString())
                .responseString { _, _, result ->
                    hideProgressBar()
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException() as FuelError
                            Log.d(TAG, ex.message ?: "")
                        }
                        is Result.Success -> {
                            viewModelScope.launch {
                                handleOtpSubmitResult(result, this@MainViewModel, askedFor, null)
                            }
                        }
                    }
                }
        }
    }
}

/**
 * Maps the OTP verification response to the UI. onSuccess runs only after the full-screen view has
 * been closed.
 */
fun handleOtpSubmitResult(
    result: Result<String, FuelError>,
    viewModel: BaseViewModel,
    askedFor: String,
    onSuccess: (() -> Unit)? = null
) {
    when (result) {
        is Result.Success -> {
            // Both branches show the same dialog and close the full-screen view, so askedFor does
            // not change the outcome.
            if (askedFor == "sign_up"){
                //Success, reset the page
                viewModel.showErrorDialog("Info", "OTP retry was successful.")
                viewModel.hideFullScreen()
            } else {
                //Success, reset the page
                viewModel.showErrorDialog("Info", "OTP retry was successful.")
                viewModel.hideFullScreen()
            }
            onSuccess?.invoke()
        }
        is Result.Failure -> {
            // Extract the error message from the response body
            val errorMessage = viewModel.parseAirtelError(result.error)

            // Show the API's specific error
            viewModel.showErrorDialog("OTP Retry Error", errorMessage)
        }
    }
}

fun resetPassword(password: String) {
    viewModelScope.launch {
        showProgressBar()
        val baseUrl = dataStore.getTempBaseUrl()
        val username = dataStore.getUserName()

        checkConnectivityAndRun(onError = { hideProgressBar() }) {

            val path = "v1/app/reset-password"
            val url = "$baseUrl$path"

            url.httpPost()
                .useHttpCache(false)
                .header(FuelBaseConfig.cacheControlHeaders)
                .header("Content-Type" to "application/json")
                .jsonBody(JSONObject().apply {
                    put("username", username)
                    put("password", password)
                    // The confirmation always equals the password, so a mismatch is never sent
                    // from here.
                    put("password_confirmation", password)
                }.toString())
                .responseString { _, _, result ->
                    hideProgressBar()
                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException() as FuelError
                            Log.d(TAG, ex.message ?: "")
                        }
                        is Result.Success -> {
                            viewModelScope.launch {
                                handleResetPasswordResult(this@MainViewModel, password, result)
                            }
                        }
                    }
                }
        }
    }
}

/**
 * Success depends on the response body's keys, not only on the HTTP result.
 */
fun handleResetPasswordResult(
    viewModel: BaseViewModel,
    newPass: String,
    result: Result<String, FuelError>,
    onSuccess: (() -> Unit)? = null
) {
    when (result) {
        is Result.Success -> {
            // JSONObject throws JSONException when the body is not a JSON object, and nothing here
            // catches it.
            val json = JSONObject(result.value)
            // Either key being present counts as success; neither key's value is read, so any
            // "status" value passes.
            if (json.has("access_token") || json.has("status")) {
                // SUCCESS: Token received
                viewModel.showSnackbar("User is logged in", false)
                onSuccess?.invoke()
            } else {
                // A missing "reserved_otp_code" key falls back to an empty string, and an empty
                // code shows no dialog at all.
                val otp = json.optString("reserved_otp_code","")
                if (otp != ""){
                    viewModel.showErrorDialog("Info", "Your one time password is" + " " + otp)
                }
            }
        }

        is Result.Failure -> {
            // Extract the error message from the response body
            val errorMessage = viewModel.parseAirtelError(result.error)

            // Display the API's custom error message in the dialog
            viewModel.showErrorDialog("Login Error", errorMessage)
            resetPassword(newPass)
        }
    }
}
}
