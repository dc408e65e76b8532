/*
 * Reads the reported push subscription id from each Preferences snapshot and forwards it to the
 * downstream collector, or null when the key is absent.
 */
package com.braratec.secure.vpn.data.persistent

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ReportedOneSignalPushSubscriptionIdCollector (private val downstream: FlowCollector<String?>, private val store: AppDataStore): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.onesignalPushSubscriptionIdReported])
    }
}
