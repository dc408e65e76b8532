/*
 * Renders one server category of a lazy list as a collapsible country group whose open state lives
 * in a shared map keyed by category name. When the map has no entry for that name, the group
 * starts open only if one of its servers matches the active IP id; the group's body lists its
 * servers.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseServerCategory
import com.braratec.secure.vpn.ui.main.MainViewModel

/**
 * Item content for the server list: one expandable country group per server category.
 */
class ItemsContent(
    private val items: List<SignUpResponseServerCategory>,
    private val expandedCountries: SnapshotStateMap<String, Boolean>,
    private val activeIpId: Int?,
    private val viewModel: MainViewModel,
    private val chooseServer: (ServerInformation) -> Unit,
    private val dialogType: MutableState<DialogBoxTypeServerListScreen>
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items.
        val serverGroup = items[index]
        // A null category name becomes the empty string, so every unnamed category shares one
        // entry in expandedCountries.
        val countryName = serverGroup.category_name?: ""

        // Without an explicit toggle state, a group starts expanded if it holds the active server
        val isExpanded = expandedCountries[countryName]
            ?: serverGroup.server_list.any { it.ipId == activeIpId }

        CountryGroup(
            title = serverGroup.category_name ?: "",
            count = serverGroup.server_list.size,
            countryCode = serverGroup.country_code,
            expanded = isExpanded,
            onToggle = remember(countryName, isExpanded) {
                // Keying remember on the name and the current state rebuilds the toggle whenever
                // either changes, so it always acts on the state shown.
                CountryToggle(expandedCountries, countryName, isExpanded)
            }
        ) {
            CountryServers(serverGroup, viewModel, activeIpId, chooseServer, dialogType)
        }
    }
}
