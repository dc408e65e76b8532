/*
 * Reads the logged user name key from each Preferences snapshot and forwards it, or null when it
 * is absent.
 */
package com.braratec.secure.vpn.data.persistent

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class UserNameCollector (private val downstream: FlowCollector<String?>, private val store: AppDataStore): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.loggedUserName])
    }
}
