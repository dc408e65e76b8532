/*
 * Each collect subscribes to the Preferences source and emits the user-selected theme name, or
 * null when no explicit choice is recorded.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppDataStoreKloxThemeNameFlow(
    private val source: Flow<Preferences>, private val store: AppDataStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AppDataStoreKloxThemeNameCollector(collector, store))
    }
}
