/*
 * Copies each non-null settings value from a flow into the view model, derives the dashboard
 * protocol and writes the value to the data store; null values are ignored.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.VpnServiceType
import kotlinx.coroutines.flow.FlowCollector

class AppSettingsCollector(private val viewModel: MainViewModel) : FlowCollector<ApplicationSettings?> {
    override suspend fun emit(value: ApplicationSettings?) {
        if (value != null) {
            viewModel.applicationSettings = value
            // When no server is selected, the protocol falls back to OPENCONNECT.
            viewModel.dashboardDefaultProtocol = viewModel.applicationSettings.selectedServer?.type ?: VpnServiceType.OPENCONNECT
            viewModel.dataStore.updateAppSettings(value)
        }
    }
}
