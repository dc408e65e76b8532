/*
 * Brings the WireGuard tunnel up with the service's client configuration and returns the state the
 * backend reports.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.wireguard_tunnel.android.backend.Tunnel

import kotlinx.coroutines.sync.withLock

internal class SetWireGuardStateCoroutine(private val service:VpnService) {
    suspend operator fun invoke(): Tunnel.State {
        // Holding wireGuardLock keeps this state change from overlapping statistics reads on the
        // same lock.
        return service.wireGuardLock.withLock {
            service.wireGuardBackend.setState(
                service.wireGuardTunnel,
                Tunnel.State.UP,
                service.wireGuardClientConfigurationInfo
            )
        }
    }
}
