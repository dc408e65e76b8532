/*
 * Click handler that sets one country's expanded flag in a shared snapshot map to the opposite of
 * the value captured when it was built.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class CountryToggle(
    private val expandedCountries: SnapshotStateMap<String, Boolean>,
    private val key: String,
    private val expanded: Boolean
) : Function0<Unit> {
    override fun invoke() {
        expandedCountries[key] = !expanded
    }
}
