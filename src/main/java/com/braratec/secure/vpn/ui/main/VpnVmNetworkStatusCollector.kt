/*
 * Logs each emitted internet status under the view model's tag, then stores it in the view model.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.util.Log

import kotlinx.coroutines.flow.FlowCollector

class VpnVmNetworkStatusCollector(private val model: VpnServiceViewModel) :
    FlowCollector<NetworkStatus?> {
    override suspend fun emit(value: NetworkStatus?) {
        // A null status is logged as the text "null" through the safe call.
        Log.i(model.TAG,"Internet Connectivity Status ${value?.name}")
        model.networkStatus = value
    }

}
