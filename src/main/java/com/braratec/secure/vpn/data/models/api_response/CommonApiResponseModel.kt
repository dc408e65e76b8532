package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

/**
 * The plain reply envelope of the account requests that carry no data: OTP, resend and payment
 * verification. A missing key arrives as null.
 */
data class CommonApiResponseModel(
    @SerializedName("code")
        val code: Int?,

    @SerializedName("message")
        val message: String?
)
