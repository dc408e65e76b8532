/*
 * Renders each server of one category as a row under a divider, passing no country code and framed
 * = false. Each row shows active, favourite and locked states taken from the view model. Taps on
 * locked servers open the premium dialog instead of selecting the server.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseServerCategory
import com.braratec.secure.vpn.ui.composables.klox.KloxDivider
import com.braratec.secure.vpn.ui.main.MainViewModel

/**
 * One row per server of the group, each preceded by a divider.
 */
@Composable
internal fun ColumnScope.CountryServers(
    group: SignUpResponseServerCategory,
    viewModel: MainViewModel,
    activeIpId: Int?,
    chooseServer: (ServerInformation) -> Unit,
    dialogType: MutableState<DialogBoxTypeServerListScreen>
) {
    val servers = group.server_list
    servers.forEach { server ->
        KloxDivider(modifier = Modifier.padding(horizontal = ROW_PADDING, vertical = 0.dp))
        // The row label falls back to a fixed text when the server has no name.
        val name = server.serverName ?: "No Name"
        val locked = viewModel.isLocked(server)
        val favourite = viewModel.favouriteServerIDList.contains(server.ipId)
        // A server with a null ipId is never marked active, even when activeIpId is also null.
        val isActive = server.ipId != null && server.ipId == activeIpId
        ServerRow(
            server,
            label = name,
            countryCode = null,
            locked = locked,
            isFavourite = favourite,
            selected = isActive,
            onSelect = {
                if (viewModel.isLocked(server)) {
                    // The lock state is read again at tap time, not taken from the value captured
                    // when the row was composed.
                    dialogType.value = DialogBoxTypeServerListScreen.PREMIUM_SERVER_SELECTED
                } else {
                    chooseServer(server)
                }
            },
            onFavourite = { viewModel.toggleFavourite(server) },
            framed = false
        )
    }
}
