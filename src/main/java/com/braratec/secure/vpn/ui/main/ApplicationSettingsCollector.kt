/*
 * Copies non-null emitted settings into the view model's applicationSettings.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.ApplicationSettings

import kotlinx.coroutines.flow.FlowCollector

class ApplicationSettingsCollector(private val model: VpnServiceViewModel) :
    FlowCollector<ApplicationSettings?> {
    override suspend fun emit(value: ApplicationSettings?) {
        // Null values are skipped, so the previously stored settings stay in place.
        if (value != null) {
            model.applicationSettings = value
        }
    }

}
