package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.shadowshocks.DetailedJsonError
import com.braratec.secure.vpn.shadowshocks.TunnelConfig

/**
 * Starts the Shadowsocks tunnel through the bound `mShadowShocksService`. Returns the start error, or null when
 * the tunnel started or no service is bound.
 */
internal class ShadowsocksStartCoroutine(
    private val service: VpnService,
    private val tunnelConfig: TunnelConfig
) {
    /**
     * Null means either a started tunnel or no bound service; callers cannot tell these apart.
     */
    suspend operator fun invoke(): DetailedJsonError? = service.mShadowShocksService?.startTunnel(tunnelConfig)
}
