package com.braratec.secure.vpn.data.models

import com.braratec.secure.vpn.data.models.api_response.ServerInformation

/**
 * Keep tracks of user's application settings:
 *      * What server the user has selected.
 *      * If the user has any split-tunnel settings for their VPN connection.
 *      * If the user has turned on kill-switch from the application.
 * */
data class ApplicationSettings(
    val selectedServer: ServerInformation? = null,
    val splitTunnelSettings: SplitTunnelConfigs? = null,
    val enableKillSwitch: Boolean = false
)
