package com.braratec.secure.vpn.data.models

/**
 * Represents the different VPN service types (protocol IDs).
 * Each constant corresponds to a specific VPN protocol supported in the
 * application.
 */
class VpnServiceType {
    /**
     * These IDs are matched against VpnProtocol.ids; 3 has no constant here.
     */
    companion object {
        const val OPENVPN_UDP = 1
        const val OPENCONNECT = 2
        const val SHADOWSOCKS = 4
        const val WIREGUARD = 5
        const val OPENVPN_TCP = 6
    }
}
