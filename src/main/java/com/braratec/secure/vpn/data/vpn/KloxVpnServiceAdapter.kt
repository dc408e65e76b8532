package com.braratec.secure.vpn.data.vpn

import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection

/**
 * The engines run by the app's own VpnService (WireGuard, Shadowsocks, OpenConnect). The service
 * reads the split-tunnel settings itself, so only the config and the server's type are handed on.
 */
class KloxVpnServiceAdapter(
    override val protocol: VpnProtocol,
    private val otherVpnServiceConnection: OtherVpnServiceConnection
) : VpnProtocolAdapter {
    override suspend fun start(req: VpnStartRequest): Boolean =
        otherVpnServiceConnection.attemptToStartVpnService(req.config, req.server)

    override suspend fun stop() {
        otherVpnServiceConnection.attemptToStopVpnNow()
    }
}
