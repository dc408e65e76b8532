/*
 * Logs each connectivity status from a flow and stores it in the view model; a null status is
 * logged as null and clears the stored value.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.util.Log
import kotlinx.coroutines.flow.FlowCollector

class MainVmNetworkStatusCollector(private val viewModel: MainViewModel) : FlowCollector<NetworkStatus?> {
    override suspend fun emit(value: NetworkStatus?) {
        Log.i(viewModel.TAG, "Internet Connectivity Status ${value?.name}")
        viewModel.networkStatus = value
    }
}
