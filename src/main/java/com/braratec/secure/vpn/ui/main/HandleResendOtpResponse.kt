/*
 * Handles a resend-OTP response like the forgot-password one but leaves the stored username alone.
 * A body with code 200 clears the forgot-password page error and emits otp_verification. Any other
 * code shows the server's message.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.CommonApiResponseModel
import com.braratec.secure.vpn.data.util.Log

suspend fun handleResendOtpResponse(
    result: Result<String, FuelError>,
    model: MainViewModel
) {
    when (result) {
        is Result.Failure -> {}
        is Result.Success -> {
            val data = result.get()
            val commonApiResponseModel: CommonApiResponseModel =
                Gson().fromJson(data, CommonApiResponseModel::class.java)
            // A missing code counts as a rejection, because null fails the first test and goes to
            // the else branch.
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
