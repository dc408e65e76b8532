package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.VpnConnectivityStatus

import kotlinx.coroutines.flow.first

/**
 * Suspends until the VPN reaches CONNECTED or STOPPED; other statuses are ignored.
 */
internal suspend fun VpnServiceViewModel.awaitConnectedOrStopped(): VpnConnectivityStatus =
    vpnStatusAsFlow.first {
        // Stops collecting at the first match; a flow that completes without one makes first throw
        // NoSuchElementException.
        it == VpnConnectivityStatus.CONNECTED || it == VpnConnectivityStatus.STOPPED
    }
