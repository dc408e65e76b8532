package com.braratec.secure.vpn.ui.main

import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.PingResponseModel

internal suspend fun MainViewModel.applyPingResponse(data: String) {

    val pingResponse = Gson().fromJson(
        data,
        PingResponseModel::class.java
    )

    //Update IP Address
    currentIpAddress = pingResponse.ip_address ?: "0.0.0.0"
    deviceLocationIpAddress = pingResponse.ip_address ?: "0.0.0.0"
}
