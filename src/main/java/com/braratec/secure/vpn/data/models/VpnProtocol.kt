package com.braratec.secure.vpn.data.models

/**
 * Represents the supported VPN protocols in the application.
 *
 * Each protocol entry contains:
 * - Its associated server [ids] for selection.
 * - The corresponding [configEndpoint] used to fetch its configuration file from the backend.
 *
 * Some protocols use the KloxVpnService engine (e.g., WireGuard, Shadowsocks),
 * while others (like OpenVPN) use their own service.
 */
enum class VpnProtocol(
    val ids: Set<Int>,
    /**
     * The specific endpoint path to call to download the config file for a given protocol.
     */
    val configEndpoint: String?
) {
    /**
     * Each ID should appear in one entry only; from() returns the first declared match.
     */
    WIREGUARD(setOf(VpnServiceType.WIREGUARD), "v1/app/wireguard-user-con-download"),
    /**
     * UDP (1) and TCP (6) both resolve to OPENVPN and share one config endpoint.
     */
    OPENVPN(setOf(VpnServiceType.OPENVPN_UDP, VpnServiceType.OPENVPN_TCP), "v1/app/openvpn-user-con-download"),
    SHADOWSOCKS(setOf(VpnServiceType.SHADOWSOCKS), "v1/app/shadowsocks-user-con-download"),
    /**
     * A null endpoint goes with requiresConfig being false for this entry.
     */
    OPENCONNECT(setOf(VpnServiceType.OPENCONNECT), null);

    /**
     * Whether this protocol uses the shared KloxVpnService engine.
     * Only [OPENVPN] uses a separate implementation (OpenVPN).
     */
    val usesKloxVpnService: Boolean
        get() = this != OPENVPN

    /**
     * Whether this protocol requires downloading a config file from the server.
     * [OPENCONNECT] does not use a downloadable config.
     */
    val requiresConfig: Boolean
        get() = this != OPENCONNECT

    /**
     * from(null) and unmatched IDs, such as 3, return null.
     */
    companion object {
        /**
         * Returns the [VpnProtocol] corresponding to a given server protocol ID,
         * or null if no match is found.
         */
        fun from(id: Int?): VpnProtocol? =
            id?.let { r -> entries.find { r in it.ids } }
    }
}
