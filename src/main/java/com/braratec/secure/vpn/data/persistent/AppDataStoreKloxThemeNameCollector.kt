package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every upstream snapshot is forwarded, so repeated identical values are emitted too.
 */
class AppDataStoreKloxThemeNameCollector(
    private val collector: FlowCollector<String?>, private val store: AppDataStore
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The stored theme only counts once the user has picked it explicitly
        val kloxThemeName = if (value[store.kloxThemeUserSelectedKey] == true) {
            value[store.kloxThemeKey]
        } else {
            null
        }

        collector.emit(kloxThemeName)
    }
}
