/*
 * Handles a successful sign-up HTTP response: it saves the trimmed credentials and parses the
 * body. On code 200 it either logs in at once through tryToLogin or emits the otp_verification
 * route, depending on needEmailVerification. A missing or other code shows the server message on
 * the sign-up page.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseModel
import com.braratec.secure.vpn.data.util.Log

internal suspend fun MainViewModel.runTryToSignUpResult(
    username: String,
    password: String,
    result: Result.Success<String>,
    needEmailVerification: Boolean
) {
    // Credentials are stored before the body is checked, so they persist even when sign-up fails.
    dataStore.updateUserName(username.trim())
    dataStore.updateUserPassword(password.trim())

    val signUpModelResult = Gson().fromJson(
        result.get(),
        SignUpResponseModel::class.java
    )
    if (signUpModelResult.code != null && signUpModelResult.code == 200) {
        signUpPageErrorMessage = ""

        if (!needEmailVerification) {
            //Login After Sign Up
            tryToLogin(
                username = username.trim(),
                password = password.trim()
            )
        } else {
            //Verify Email
            _navigateTo.emit("otp_verification")
        }
    } else {
        signUpPageErrorMessage = signUpModelResult.message ?: ""
    }

    Log.d(TAG, result.get())
}
