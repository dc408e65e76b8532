package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector

class AppDataStoreFavouriteServerIdListByFlowCollector(
    private val collector: FlowCollector<List<Int>>, private val store: AppDataStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val listData: String? = value[store.favouriteServerIdsList]

        // A missing key parses as "[]", and a stored JSON null becomes an empty list. Malformed
        // JSON throws, so the collection ends.
        val serverIds: List<Int> =
            Gson().fromJson(listData ?: "[]", AppDataStoreFavouriteServerIdListByFlowTypeToken().type)
                ?: emptyList()

        collector.emit(serverIds)
    }
}
