/*
 * Saves the entered username, then parses a successful forgot-password response. Code 200 clears
 * the page error and emits the otp_verification route. Any other code shows the server's message
 * instead. A failed request changes only the stored username.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.CommonApiResponseModel
import com.braratec.secure.vpn.data.util.Log

suspend fun handleForgotPasswordOtpResponse(
    model: MainViewModel,
    username: String,
    result: Result<String, FuelError>
) {
    // The username is saved before the result is checked, so it is kept even when the request
    // fails or is rejected.
    model.dataStore.updateUserName(username)
    when (result) {
        is Result.Failure -> {}
        is Result.Success -> {
            val data = result.get()
            val commonApiResponseModel: CommonApiResponseModel =
                Gson().fromJson(data, CommonApiResponseModel::class.java)
            if (commonApiResponseModel.code != null && commonApiResponseModel.code == 200) {
                model.forgotPasswordPageErrorMessage = ""
                model._navigateTo.emit("otp_verification")
            } else {
                model.forgotPasswordPageErrorMessage = commonApiResponseModel.message ?: ""
            }
            Log.d(model.TAG, data)
        }
    }
}
