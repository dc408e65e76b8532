/*
 * Decodes the JSON settings string in each preferences snapshot into ApplicationSettings and emits
 * it downstream.
 */
package com.braratec.secure.vpn.data.persistent

import androidx.datastore.preferences.core.Preferences
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.ApplicationSettings
import kotlinx.coroutines.flow.FlowCollector

class AppSettingsCollector(
    private val downstream: FlowCollector<ApplicationSettings>,
    private val store: AppDataStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key is parsed as an empty JSON object; malformed JSON makes Gson throw, which
        // ends the collection.
        val setting = Gson().fromJson(
            value[store.applicationSettings] ?: "{}", ApplicationSettings::class.java
        )

        // fromJson can return null, such as for an empty string, so a default instance is emitted
        // then.
        downstream.emit(setting ?: ApplicationSettings())
    }
}
