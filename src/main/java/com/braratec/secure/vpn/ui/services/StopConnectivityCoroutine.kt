/*
 * Wraps the service's stopConnectivity call as a suspending invokable, adding nothing else.
 */
package com.braratec.secure.vpn.ui.services

/* Stops VPN connectivity */

internal class StopConnectivityCoroutine(private val service: VpnService) {
    suspend operator fun invoke() {
        service.stopConnectivity()
    }
}
