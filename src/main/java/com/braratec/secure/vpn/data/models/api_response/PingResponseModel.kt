package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

/**
 * Body of ping.php: the caller's address as the server sees it. The JSON key is the field name.
 */
data class PingResponseModel(
    @SerializedName("ip_address")
        val ip_address: String?
)
