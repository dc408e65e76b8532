/*
 * Narrows a preferences flow to a non-null locale string, and each collection runs upstream
 * through a new LocaleCollector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocaleFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(LocaleCollector(collector, store))
    }
}
