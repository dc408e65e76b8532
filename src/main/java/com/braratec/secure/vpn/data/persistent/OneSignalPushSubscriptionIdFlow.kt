/*
 * Presents a Preferences flow as a flow of the push subscription id, handing each snapshot to
 * OneSignalPushSubscriptionIdCollector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OneSignalPushSubscriptionIdFlow(
    private val source: Flow<Preferences>,
    private val store: AppDataStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Returns only when source finishes.
        source.collect(OneSignalPushSubscriptionIdCollector(collector, store))
    }
}
