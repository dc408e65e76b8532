/*
 * Decodes the stored JSON list of last connected servers from each Preferences snapshot and
 * forwards it downstream.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import kotlinx.coroutines.flow.FlowCollector

class AppDataStoreLastConnectedServerListCollector(
    private val collector: FlowCollector<List<LastConnectedServerInfo>>, private val store: AppDataStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val listData: String? = value[store.lastConnectedServerIdsList]

        // Absent key parses as "[]"; a null decode becomes an empty list, so downstream never gets
        // null.
        val serverIds: List<LastConnectedServerInfo> = Gson().fromJson(listData ?: "[]", AppDataStoreLastConnectedServerListTypeToken().type) ?: emptyList()

        collector.emit(serverIds)
    }
}
