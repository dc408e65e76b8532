/*
 * Cold Flow of last connected servers: each collect subscribes to the Preferences source and emits
 * one decoded list per snapshot, finishing when the source does.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AppDataStoreLastConnectedServerListFlow(
    private val source: Flow<Preferences>, private val store: AppDataStore
) : Flow<List<LastConnectedServerInfo>> {
    override suspend fun collect(collector: FlowCollector<List<LastConnectedServerInfo>>) {
        source.collect(AppDataStoreLastConnectedServerListCollector(collector, store))
    }
}
