/*
 * Turns each Preferences snapshot into the login response string for a downstream collector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LoginResponseCollector(
    private val collector: FlowCollector<String?>,
    private val store: AppDataStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key is passed on as null instead of being skipped.
        collector.emit(value[store.loginResponse])
    }
}
