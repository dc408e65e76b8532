/*
 * Forwards the stored base URL from each preferences snapshot downstream, or null when the key is
 * unset.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BaseUrlCollector(
    private val downstream: FlowCollector<String?>,
    private val store: AppDataStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.baseUrlKey])
    }
}
