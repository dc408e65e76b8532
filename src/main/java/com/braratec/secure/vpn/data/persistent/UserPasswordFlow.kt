/*
 * Presents the logged user password as a nullable String flow. Each collect call subscribes
 * upstream and maps every snapshot through UserPasswordCollector, so repeated values are not
 * filtered out.
 */
package com.braratec.secure.vpn.data.persistent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class UserPasswordFlow(
    private val upstream: Flow<Preferences>,
    private val store: AppDataStore
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(
            UserPasswordCollector(collector, store)
        )
}
