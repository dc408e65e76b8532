/*
 * Wraps the sign-up reply: a status code and message, with the payload nested under the JSON key
 * "data".
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

data class SignUpResponseModel(
    @SerializedName("code")
        val code: Int?,

    @SerializedName("data")
        val `data`: SignUpResponseData?,

    @SerializedName("message")
        val message: String?
)
