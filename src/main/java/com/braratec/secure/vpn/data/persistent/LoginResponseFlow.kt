/*
 * Presents a Preferences flow as a flow of the login response string, handing each snapshot to
 * LoginResponseCollector.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoginResponseFlow(
    private val source: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Every collect call goes through a new wrapping collector and returns only when source
        // finishes.
        source.collect(LoginResponseCollector(collector, store))
    }
}
