package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

/**
 * One banner of `banner_data`. Every field is nullable, as Gson leaves missing keys null.
 */
data class SignUpResponseBannerData(
    @SerializedName("id")
        val id: Int?,

    @SerializedName("title")
        val title: String?,

    @SerializedName("image_url")
        val imageUrl: String?,

    @SerializedName("action_url")
        val actionUrl: String?
)
