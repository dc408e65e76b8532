/*
 * Checks a payment-verification response and reports the outcome through an optional callback.
 * Code 200 starts a login with the stored credentials, and that login's result is passed on. Any
 * other code, or a body that fails to parse, reports false. A failed request calls no callback at
 * all.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.CommonApiResponseModel
import com.braratec.secure.vpn.data.util.Log

suspend fun verifyPayment(
    result: Result<String, FuelError>,
    model: MainViewModel,
    responseResult: ((Boolean) -> Unit)?
) {
    when (result) {
        is Result.Failure -> {}
        is Result.Success -> {
            val data = result.get()
            // The raw body is logged before parsing, so it still appears when Gson throws on it.
            Log.d(model.TAG, data)
            try {
                val gson = Gson()
                val commonApiResponseModel: CommonApiResponseModel =
                    gson.fromJson(data, CommonApiResponseModel::class.java)
                if (commonApiResponseModel.code != null && commonApiResponseModel.code == 200) {
                    // Re-login with the stored credentials after a verified payment
                    model.tryToLogin(
                        model.dataStore.getUserName(),
                        model.dataStore.getUserPassword(),
                        responseResult = {
                            if (responseResult != null) {
                                // This wrapper hands the login result on only when the caller
                                // supplied a callback.
                                responseResult(it)
                            }
                        },
                        navigateOnSuccess = false,
                        showInProgress = false
                    )
                } else {
                    if (responseResult != null) {
                        responseResult(false)
                    }
                }
            } catch (e: Exception) {
                // Catching here means a malformed body still gives the caller false rather than no
                // answer.
                e.printStackTrace()
                if (responseResult != null) {
                    responseResult(false)
                }
            }
        }
    }
}
