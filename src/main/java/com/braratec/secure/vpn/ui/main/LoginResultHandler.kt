/*
 * Turns a successful login response into app state for MainViewModel: the JSON body is parsed into
 * SignUpResponseModel and its code decides the branch. On code 200 it stores the user name,
 * password, a new access token and the raw data through the view model's dataStore, and sets the
 * premium lock and the sign-in error text. It then emits a navigation target and calls
 * responseResult with true. On any other code it stores the server message and reports false; if
 * parsing or any step inside the try throws, it reports false and leaves the error text unchanged.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.setCustomKeys
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseModel
import com.braratec.secure.vpn.data.util.Log
import java.util.UUID

/**
 * Handles the login network response for MainViewModel.tryToLogin.
 * Parses JSON, updates credentials, storage, navigates, and invokes callback.
 */
internal class LoginResultHandler(
    private val result: Result<String, FuelError>,
    private val viewModel: MainViewModel,
    private val responseResult: ((Boolean) -> Unit)?,
    private val onesignalPushSubscriptionId: String,
    private val createInitialSettings: Boolean,
    private val navigateOnSuccess: Boolean,
    private val username: String,
) {
    suspend fun handle() {
        // Expects result to be a success, because the cast happens before the try block.
        val value = (result as Result.Success).get()
        // The body carries the user's password, so only its size is logged
        Log.d(viewModel.TAG, "login response: ${value.length} chars")
        try {
            val signupResponse = Gson().fromJson(value, SignUpResponseModel::class.java)

            when (signupResponse.code) {
                200 -> {
                    // Without a Firebase app Crashlytics throws; the login goes on without the key, as
                    // ConnectionTelemetry does.
                    runCatching {
                        Firebase.crashlytics.setCustomKeys {
                            key("user_name", username)
                        }
                    }
                    // Set only when userInfo is present, so a response without userInfo always
                    // navigates to the dashboard.
                    var forcePayment = ""
                    signupResponse.data?.userInfo?.let { userInfo ->
                        viewModel.notificationRepository.login(userInfo.userName ?: "")
                        viewModel.dataStore.updateUserName(userInfo.userName ?: "")
                        viewModel.dataStore.updateUserPassword(userInfo.userPassword ?: "")
                        // Holds the same values just written to dataStore, with a missing name or
                        // password stored as an empty string.
                        viewModel.loggedUserCredentials = Pair(
                            userInfo.userName ?: "",
                            userInfo.userPassword ?: ""
                        )
                        forcePayment = userInfo.subscriptionEndAction ?: ""
                        Log.i(viewModel.TAG, userInfo.expiredAt.toString())
                        Log.i(viewModel.TAG, userInfo.expireInDays.toString())
                        Log.i(viewModel.TAG, userInfo.validityDate.toString())
                    }
                    // A fresh random token is generated on every successful login rather than
                    // taken from the response.
                    viewModel.dataStore.updateAccessToken(UUID.randomUUID().toString())
                    viewModel.notificationRepository.markPushSubscriptionIdReported(onesignalPushSubscriptionId)
                    val data = signupResponse.data
                    // When data is null the stored login response is the JSON text [] rather than
                    // null.
                    val loginData = Gson().toJson(data ?: emptyList<Any>())
                    viewModel.dataStore.updateLoginResponse(loginData)

                    // A userType of 3 always counts as expired; for any other type, including a
                    // null type read as 0, only isUserExpired equal to true locks premium servers.
                    val userExpired = (signupResponse.data?.userType ?: 0).let {
                        if (it != 3) {
                            signupResponse.data?.userInfo?.isUserExpired == true
                        } else {
                            true
                        }
                    }
                    viewModel.lockPremiumServer = userExpired
                    viewModel.appCurrentStatus.updateSignUpResponse(signupResponse.data)

                    // Runs after updateSignUpResponse, so the primary settings are built once the
                    // new response is already recorded.
                    if (createInitialSettings) {
                        viewModel.createPrimarySettings(signupResponse.data)
                    }

                    viewModel.signInPageErrorMessage = ""

                    if (navigateOnSuccess) {
                        if (forcePayment == "allow_login_and_force_payment_page") {
                            viewModel._navigateTo.emit("purchase_page")
                        } else {
                            viewModel._navigateTo.emit("dashboard")
                        }
                    }

                    // Called only after all storage and navigation steps, so callers see the
                    // updated credentials.
                    responseResult?.invoke(true)
                }
                else -> {
                    // A missing message clears any earlier error text.
                    viewModel.signInPageErrorMessage = signupResponse.message ?: ""
                    responseResult?.invoke(false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            responseResult?.invoke(false)
        }
    }
}
