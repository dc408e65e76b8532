/*
 * Gathers string keys and names used across the VPN code as compile-time constants, reached as
 * Constants.NAME through the companion object without creating an instance.
 */
package com.braratec.secure.vpn.data.util

class Constants {
    companion object {
        const val DATA_NOTIFICATION_PAGE_CONTROL_DATA = "pageControlData"
        const val VPN_FILE_NAME = "selected_server.dat"
        const val VPN_TYPE = "vpn_type"
        const val VPN_SERVER_ID = "vpn_server_id"
        const val VPN_CONFIG_DATA = "vpn_config_data"
        const val VPN_STATUS = "OpenVpnStatus"
        const val WIREGUARD_CLIENT_CONFIG = "wireguard_client_config"
        const val OPENVPN_PROFILE_NAME = "tunnel-profile"
        const val EXTRA_STOP_NOW = "stop_now"
    }
}
