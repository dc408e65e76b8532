package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.braratec.secure.vpn.data.models.SingleNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the parsed notification list for each source snapshot, including repeats when other keys
 * change.
 */
internal class NotificationListByFlowMapFlow(
    private val source: Flow<Preferences>,
    private val store: AppDataStore,
) : Flow<List<SingleNotification>> {
    override suspend fun collect(collector: FlowCollector<List<SingleNotification>>) {
        source.collect(NotificationListByFlowMapCollector(collector, store))
    }
}
