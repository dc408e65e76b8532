/*
 * Exposes favourite server ids as a cold Flow: each collect subscribes to the Preferences source,
 * wrapping the downstream collector in the decoding collector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppDataStoreFavouriteServerIdListFlow(
    private val source: Flow<Preferences>, private val store: AppDataStore
) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) =
        source.collect(AppDataStoreFavouriteServerIdListCollector(collector, store))
}
