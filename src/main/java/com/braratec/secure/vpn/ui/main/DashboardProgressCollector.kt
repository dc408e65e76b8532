/*
 * Mirrors each emitted Boolean into the view model's dashboardForceShowProgress, replacing the
 * previous value.
 */
package com.braratec.secure.vpn.ui.main

import kotlinx.coroutines.flow.FlowCollector

class DashboardProgressCollector(private val model: VpnServiceViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.dashboardForceShowProgress = value
    }
}
