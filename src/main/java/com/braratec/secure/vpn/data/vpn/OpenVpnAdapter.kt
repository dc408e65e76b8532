package com.braratec.secure.vpn.data.vpn

import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection

/**
 * OpenVPN (UDP and TCP) through OpenVPNService. Its start reports its own failures as statuses,
 * so it is never refused here.
 */
class OpenVpnAdapter(
    private val openVpnServiceConnection: OpenVpnServiceConnection,
    private val dataStore: AppDataStore
) : VpnProtocolAdapter {
    override val protocol = VpnProtocol.OPENVPN

    override suspend fun start(req: VpnStartRequest): Boolean {
        openVpnServiceConnection.attemptToStartOpenVPNService(
            req.config, req.server, req.applicationSettings, req.signUpResponseData, dataStore
        )
        return true
    }

    override suspend fun stop() {
        openVpnServiceConnection.attemptToStopOpenVPNService()
    }
}
