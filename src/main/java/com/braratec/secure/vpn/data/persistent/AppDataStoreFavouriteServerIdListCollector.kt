/*
 * Decodes the JSON favourite server id list from each Preferences snapshot and re-emits it to the
 * wrapped collector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector

class AppDataStoreFavouriteServerIdListCollector(
    private val collector: FlowCollector<List<Int>>, private val store: AppDataStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val listData: String? = value[store.favouriteServerIdsList]

        // Missing key reads as "[]"; a stored JSON null becomes an empty list.
        val serverIds: List<Int> = Gson().fromJson(listData ?: "[]", AppDataStoreFavouriteServerIdListTypeToken().type) ?: emptyList()

        collector.emit(serverIds)
    }
}
