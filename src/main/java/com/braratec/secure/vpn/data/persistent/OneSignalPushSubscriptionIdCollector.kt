/*
 * Passes the push subscription id string from each Preferences snapshot on to the wrapped
 * collector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class OneSignalPushSubscriptionIdCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppDataStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null while no id is stored.
        collector.emit(value[store.onesignalPushSubscriptionId])
    }
}
