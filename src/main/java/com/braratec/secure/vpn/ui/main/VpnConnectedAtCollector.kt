/*
 * Copies each emitted timestamp, null included, into the view model's vpnSuccessfullyConnectedAt.
 */
package com.braratec.secure.vpn.ui.main

import kotlinx.coroutines.flow.FlowCollector

class VpnConnectedAtCollector(private val model: VpnServiceViewModel) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        model.vpnSuccessfullyConnectedAt = value
    }
}
