/*
 * Reads the notification list stored as JSON text in each Preferences snapshot, decodes it with
 * Gson and emits it as a list of SingleNotification.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.braratec.secure.vpn.data.models.SingleNotification
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationListCollector(
    private val collector: FlowCollector<List<SingleNotification>>,
    private val store: AppDataStore
) : FlowCollector<Preferences> {
    /**
     * A new Gson is built for every snapshot, and malformed JSON makes fromJson throw out of emit
     * to whoever collects.
     */
    override suspend fun emit(value: Preferences) {
        // A missing entry or a null parse result both yield an empty list
        collector.emit(
            Gson().fromJson<List<SingleNotification>>(
                value[store.notificationList] ?: "[]",
                object : TypeToken<List<SingleNotification>>() {}.type
            ) ?: emptyList()
        )
    }
}
