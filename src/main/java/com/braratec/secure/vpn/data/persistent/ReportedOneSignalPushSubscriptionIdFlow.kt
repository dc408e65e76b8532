/*
 * Presents the reported subscription id as a nullable String flow. Each collection subscribes to
 * the preferences flow and maps every snapshot through the matching collector, without filtering
 * out repeated values.
 */
package com.braratec.secure.vpn.data.persistent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ReportedOneSignalPushSubscriptionIdFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(ReportedOneSignalPushSubscriptionIdCollector(collector, store))
}
