/*
 * Presents a Preferences flow as a flow of the stored notification list, decoding each snapshot
 * through NotificationListCollector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.braratec.secure.vpn.data.models.SingleNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationListFlow(
    private val source: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<List<SingleNotification>> {
    override suspend fun collect(collector: FlowCollector<List<SingleNotification>>) {
        // Each collect call wraps the caller's collector anew, so the list is decoded again for
        // every snapshot.
        source.collect(NotificationListCollector(collector, store))
    }
}
