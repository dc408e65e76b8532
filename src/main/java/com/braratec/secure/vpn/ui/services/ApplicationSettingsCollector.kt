/*
 * Copies each ApplicationSettings a flow emits into the VpnService's applicationSettings property.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.data.models.ApplicationSettings
import kotlinx.coroutines.flow.FlowCollector

internal class ApplicationSettingsCollector(private val service: VpnService) : FlowCollector<ApplicationSettings?> {
    override suspend fun emit(value: ApplicationSettings?) {
        // A null emission is skipped, so the service keeps its last non-null settings.
        value?.let {
            service.applicationSettings = value
        }
    }
}
