/*
 * Emits the stored locale value from each preferences snapshot, so the downstream value is never
 * null.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LocaleCollector(
    private val downstream: FlowCollector<String>,
    private val store: AppDataStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An unset key falls back to "en".
        downstream.emit(value[store.localeUserKey] ?: "en")
    }
}
