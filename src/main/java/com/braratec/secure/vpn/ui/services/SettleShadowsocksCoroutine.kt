package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.shadowshocks.IShadowsocksVpnTunnelService

import kotlinx.coroutines.delay

/**
 * Polls the AIDL-bound Shadowsocks service every 50 ms until it reports [VpnService.SS_STATE_DISCONNECTED].
 */
internal class SettleShadowsocksCoroutine(
    private val shadowSocks: IShadowsocksVpnTunnelService,
    private val service: VpnService
) {
    suspend operator fun invoke(): Boolean {
        // No timeout: this only returns true, and cancellation during delay is the only other
        // exit.
        while (shadowSocks.getConnectionState() != service.SS_STATE_DISCONNECTED) {
            delay(50)
        }
        return true
    }
}
