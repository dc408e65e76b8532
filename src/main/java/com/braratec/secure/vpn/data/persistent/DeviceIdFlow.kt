/*
 * Narrows a preferences flow to the device ID value, and each collection runs upstream through a
 * new DeviceIdCollector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceIdFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(DeviceIdCollector(collector, store))
    }
}
