/*
 * Narrows a preferences flow to the access token, emitting one value per upstream snapshot.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccessTokenFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect call starts its own upstream collection through a new AccessTokenCollector.
        upstream.collect(AccessTokenCollector(collector, store))
    }
}
