package com.braratec.secure.vpn.ui.main

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.QuickAccessScreenDestination
import com.braratec.secure.vpn.ui.util.showToast
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(private val dataStore: AppDataStore) : BaseViewModel() {
    var lastConnectedServerList: SnapshotStateList<LastConnectedServerInfo> = mutableStateListOf()

    fun gatherFavouriteServerList() {
        viewModelScope.launch {
            favouriteServerList.clear()
            favouriteServerIDList = dataStore.getFavouriteServerIdList()
            // If signUpResponseData is null the list stays empty, but the tab is still refreshed.
            // The timestamp is the gather time, not a connection time.
            signUpResponseData?.servers
                ?.filter { favouriteServerIDList.contains(it?.ipId ?: 0) }
                ?.map { LastConnectedServerInfo(it?.ipId ?: 0, System.currentTimeMillis(), it) }
                ?.forEach { favouriteServerList.add(it) }
            updateServerListTab()
        }
    }

    fun gatherInstalledApplicationInfo(context: Context, done: (() -> Unit)? = null) {
        viewModelScope.launch {
            collectInstalledApplications(context)
            // Runs only after collection finishes, and not if the scope is cancelled first.
            done?.invoke()
        }
    }

    fun gatherLastConnectedServerList() {
        viewModelScope.launch {
            lastConnectedServerList.clear()
            val connectedServerInfo = dataStore.getLastConnectedServerList()
            // server id -> last connection time
            val idTimeMap = connectedServerInfo.map { (it.id ?: 0) to (it.connectionTimestamp ?: 0L) }.toMap()
            val filteredList = getFilteredVpnServerList(null)

            for (serverCategoryInformation in filteredList) {
                for (serverInformation in serverCategoryInformation.server_list) {
                    val ipId = serverInformation.ipId ?: 0
                    // A server listed under several categories is added once per category.
                    if (idTimeMap.keys.contains(ipId)) {
                        lastConnectedServerList.add(
                            LastConnectedServerInfo(ipId, idTimeMap[ipId], serverInformation)
                        )
                    }
                }
            }

            // Newest connection first. Every entry comes from idTimeMap, so no timestamp here is
            // null.
            if (lastConnectedServerList.size > 1) {
                lastConnectedServerList.sortByDescending { it.connectionTimestamp }
            }

        }
    }

    fun moveToDashboard(navigator: DestinationsNavigator?, splitTunnelConfigs: SplitTunnelConfigs? = null, context: Context? = null) {
        dashboardBottomNav = "Home"
        // Saves and warns only when the config differs from the current one. The new split tunnel
        // rules take effect on the next connection.
        if (splitTunnelConfigs != null && splitTunnelConfigs != applicationSettings.splitTunnelSettings) {
            updateUserSettings(settings = applicationSettings.copy(splitTunnelSettings = splitTunnelConfigs))
            context?.showToast("New Configuration will apply after reconnection", 1)
        }
        navigator?.navigate(DashboardScreenDestination)
    }

    fun moveToQuickAccessTab(navigator: DestinationsNavigator?, splitTunnelConfigs: SplitTunnelConfigs? = null) {
        dashboardBottomNav = "Quick Access"
        // Unlike moveToDashboard, this saves any non-null config, even an unchanged one, and shows
        // no toast.
        if (splitTunnelConfigs != null) {
            updateUserSettings(settings = applicationSettings.copy(splitTunnelSettings = splitTunnelConfigs))
        }
        navigator?.navigate(QuickAccessScreenDestination)
    }

    fun openReviewDialog(context: Context) {
        viewModelScope.launch { openReviewDialogTask(context) }
    }

    companion object
}
