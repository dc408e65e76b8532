/*
 * Reacts to VPN connectivity changes: a repeated value is dropped, a new one is stored and
 * re-emitted, and only CONNECTED and STOPPED trigger further work. Connecting starts traffic
 * stats, shows the server IP, calls whatIsMyIp and logs in again with the stored credentials;
 * stopping resets the IP and reports VPN_STOPPED.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import kotlinx.coroutines.flow.FlowCollector

class MainVmVpnStatusCollector(private val viewModel: MainViewModel) : FlowCollector<VpnConnectivityStatus> {
    override suspend fun emit(value: VpnConnectivityStatus) {
        // Without this check, a repeated CONNECTED would start the stats and the login again.
        if (viewModel.vpnConnectivityStatus == value) return
        viewModel.vpnConnectivityStatus = value
        viewModel._vpnCurrentConnectionStatus.emit(value)
        when (value) {
            VpnConnectivityStatus.INITIATED -> {

            }
            VpnConnectivityStatus.STARTED -> {

            }
            VpnConnectivityStatus.CONNECTED -> {
                viewModel.getConnectedVpnDownUpStats()
                viewModel.currentIpAddress = viewModel.applicationSettings.selectedServer?.ip?.substringBefore(":") ?: "0.0.0.0"
                viewModel.whatIsMyIp(2000L)
                val savedUserName = viewModel.dataStore.getUserName()
                val savedPassword = viewModel.dataStore.getUserPassword()
                // Logs in again with the stored credentials on the stored base URL, without a
                // progress bar, 5000 ms after connecting, as a call made once connected.
                viewModel.tryToLogin(
                    savedUserName,
                    savedPassword,
                    true,
                    showInProgress = false,
                    delayForHttpCallMS = 5000L,
                    afterConnectedCall = true
                )
            }
            VpnConnectivityStatus.STOPPED -> {
                viewModel.currentIpAddress = "0.0.0.0"
                viewModel.whatIsMyIp(2000L)
                viewModel.updateAppCurrentStatus(AppCurrentStatus.VPN_STOPPED)
            }
            VpnConnectivityStatus.CONNECTION_ON_PROGRESS -> {

            }
            VpnConnectivityStatus.CONNECTION_ERROR -> {

            }
        }
    }
}
