/*
 * Turns each DataStore preferences snapshot into the stored access token for the downstream
 * collector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AccessTokenCollector(
    private val downstream: FlowCollector<String?>,
    private val store: AppDataStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key passes through as null instead of being skipped.
        downstream.emit(value[store.accessTokenKey])
    }
}
