/*
 * Exposes a preferences flow as a flow of decoded ApplicationSettings, one value per upstream
 * snapshot.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.braratec.secure.vpn.data.models.ApplicationSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppSettingsFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<ApplicationSettings> {

    override suspend fun collect(collector: FlowCollector<ApplicationSettings>) {
        // Each collection pairs the caller's collector with a new AppSettingsCollector.
        upstream.collect(AppSettingsCollector(collector, store))
    }
}
