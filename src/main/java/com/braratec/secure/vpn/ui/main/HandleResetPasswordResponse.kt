/*
 * Parses a reset-password response. On code 200 it saves the new password, clears the reset page
 * error and emits the splash_screen_page route. Otherwise it puts the server's message on the
 * reset page, and a failed request changes nothing.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseModel
import com.braratec.secure.vpn.data.util.Log

suspend fun handleResetPasswordResponse(
    model: MainViewModel,
    password: String,
    result: Result<String, FuelError>
) {
    when (result) {
        is Result.Failure -> {}
        is Result.Success -> {
            val data = result.get()
            val signUpResponseModel: SignUpResponseModel =
                Gson().fromJson(data, SignUpResponseModel::class.java)
            if (signUpResponseModel.code != null && signUpResponseModel.code == 200) {
                // Only a reset the server accepted changes the saved password.
                model.dataStore.updateUserPassword(password)
                model.resetPasswordPageErrorMessage = ""
                model._navigateTo.emit("splash_screen_page")
            } else {
                // A null message becomes an empty string, so a rejected reset with no message
                // leaves the error text empty.
                model.resetPasswordPageErrorMessage = signUpResponseModel.message ?: ""
            }
            Log.d(model.TAG, data)
        }
    }
}
