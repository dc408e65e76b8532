/*
 * Parses a successful banner response and, when its code is 200 and it carries banner data, passes
 * a copy of the current sign-up data with that banner to appCurrentStatus.updateSignUpResponse.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseModel
import com.braratec.secure.vpn.data.util.Log

suspend fun MainViewModel.handleBannerDetailsResponse(result: Result.Success<String>) {
    val responseStr = result.get()
    Log.d(TAG, responseStr)
    try {
        val responseModel = Gson().fromJson(responseStr, SignUpResponseModel::class.java)
        if (responseModel.code == 200) {
            responseModel.data?.bannerData?.let {
                // If signUpResponseData is null, the safe call yields null and null is passed on.
                appCurrentStatus.updateSignUpResponse(signUpResponseData?.copy(bannerData = it))
            }
        }
    } catch (e: Exception) {
        // Malformed JSON or a null parse result is only printed, and nothing is updated.
        e.printStackTrace()
    }
}
