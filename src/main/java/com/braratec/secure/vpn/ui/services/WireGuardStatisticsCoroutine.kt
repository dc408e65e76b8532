/*
 * Reads the WireGuard tunnel's statistics from the backend while holding wireGuardLock.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.wireguard_tunnel.android.backend.Statistics

import kotlinx.coroutines.sync.withLock

internal class WireGuardStatisticsCoroutine(private val service:VpnService) {
    suspend operator fun invoke(): Statistics {
        // SetWireGuardStateCoroutine holds the same lock, so this read waits for its state change
        // to finish.
        return service.wireGuardLock.withLock {
            service.wireGuardBackend.getStatistics(service.wireGuardTunnel)
        }
    }
}
