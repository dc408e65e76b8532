/*
 * Handles the reply to an OTP code submission by parsing the raw JSON body into
 * CommonApiResponseModel. It then either navigates onward or stores the server's message as the
 * OTP page error. The raw body is logged after either outcome.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.CommonApiResponseModel
import com.braratec.secure.vpn.data.util.Log

class SubmitOtpCodeHandler(
    val result: Result<String, FuelError>,
    val model: MainViewModel,
    val askedFor: String
) {

    suspend operator fun invoke() {

        // Requires a successful result, since a Failure makes this cast throw.
        val data = (result as Result.Success).value
        val commonApiResponseModel =
            Gson().fromJson(data, CommonApiResponseModel::class.java)
        if (commonApiResponseModel.code == 200) {
            model.otpPageErrorMessage = ""
            // For example, "forgot_pass" leads to password_reset, while "sign_up" or any other
            // value leads to splash_screen_page.
            when (askedFor){
                "sign_up" ->{
                    model._navigateTo.emit("splash_screen_page")
                }
                "forgot_pass" ->{
                    model._navigateTo.emit("password_reset")
                }
                else -> model._navigateTo.emit("splash_screen_page")
            }
        } else {
            // A null message leaves an empty error string.
            model.otpPageErrorMessage = commonApiResponseModel.message ?: ""
        }
        Log.d(model.TAG, data)
    }
}
