package com.braratec.secure.vpn.data.vpn

import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData

/** What an engine needs to start: the server, its decrypted config and the user's settings. */
data class VpnStartRequest(
    val server: ServerInformation?,
    val config: String,
    val applicationSettings: ApplicationSettings,
    val signUpResponseData: SignUpResponseData?
)
