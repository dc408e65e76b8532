/*
 * Renders one entry of a flat list of category–server pairs as a row carrying the category's
 * country code. The row is marked active, favourite or locked from view model state. Tapping a
 * locked server opens the premium dialog; otherwise the server goes to chooseServer.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseServerCategory
import com.braratec.secure.vpn.ui.main.MainViewModel

@Composable
fun LazyItemScope.ServerListItem(
    index: Int,
    items: List<Pair<SignUpResponseServerCategory, ServerInformation>>,
    viewModel: MainViewModel,
    activeIpId: Int?,
    chooseServer: (ServerInformation) -> Unit,
    dialogType: MutableState<DialogBoxTypeServerListScreen>
) {
    val (category, server) = items[index]
    // Joins the names that are not null. For example, category "Germany" with a null server name
    // gives "Germany", and two null names give "No Name".
    val title =
        listOfNotNull(
            category.category_name,
            server.serverName
        ).joinToString(", ")
            .ifEmpty { "No Name" }
    val country = category.country_code
    val locked = viewModel.isLocked(server)
    val favourite = viewModel.favouriteServerIDList.contains(server.ipId)
    // A null ipId never counts as active, so a null activeIpId selects nothing.
    val isActive = server.ipId != null && server.ipId == activeIpId
    ServerRow(
        server,
        label = title,
        countryCode = country,
        locked = locked,
        isFavourite = favourite,
        selected = isActive,
        onSelect = {
            if (viewModel.isLocked(server)) {
                dialogType.value = DialogBoxTypeServerListScreen.PREMIUM_SERVER_SELECTED
            } else {
                chooseServer(server)
            }
        },
        onFavourite = { viewModel.toggleFavourite(server) }
    )
}
