/*
 * Copies each VpnConnectivityStatus a flow emits into the VpnService, so the service holds the
 * latest status.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import kotlinx.coroutines.flow.FlowCollector

internal class VpnConnectivityStatusCollector(private val service: VpnService) :
    FlowCollector<VpnConnectivityStatus> {
    override suspend fun emit(value: VpnConnectivityStatus) {
        service.vpnConnectivityStatus = value
    }
}
