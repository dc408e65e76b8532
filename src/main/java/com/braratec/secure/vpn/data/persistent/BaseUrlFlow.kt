/*
 * Narrows a preferences flow to the base URL value, and each collection runs upstream through a
 * new BaseUrlCollector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseUrlFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(BaseUrlCollector(collector, store))
    }
}
