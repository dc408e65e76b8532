package com.braratec.secure.vpn.ui.main

import androidx.lifecycle.viewModelScope

import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import com.braratec.secure.vpn.data.util.Log

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class VpnVmStatusCollector(private val model: VpnServiceViewModel) :
    FlowCollector<VpnConnectivityStatus> {
    override suspend fun emit(value: VpnConnectivityStatus) {
        Log.i(model.TAG, "Vpn Connectivity Status $value")
        // Repeated statuses stop here, so the flow emit, breadcrumb and watchdog handling run once
        // per transition.
        if (model.vpnConnectivityStatus == value) return

        // The field is updated before the flow emits, so anything reading it after this emission
        // sees the new status.
        model.vpnConnectivityStatus = value
        model._vpnConnectivityStatusAsFlow.emit(value)

        // Only a connected VPN has a ping status.
        if (value != VpnConnectivityStatus.CONNECTED) model.pingStatus = null

        // Breadcrumb every status transition.
        ConnectionTelemetry.breadcrumb(
            event = "status",
            protocol = model.applicationSettings.selectedServer?.type,
            serverId = model.applicationSettings.selectedServer?.vpnServerId?.toString(),
            state = value.name,
        )

        when (value) {
            VpnConnectivityStatus.INITIATED -> {
                // Start the connect watchdog with a 45s window.
                model.checkIfVpnGetConnectedWithinTime(45)
            }

            VpnConnectivityStatus.STARTED -> {
                // Tighter 30s watchdog window once the connect has started.
                model.checkIfVpnGetConnectedWithinTime(30)
            }

            VpnConnectivityStatus.CONNECTED -> {
                // Cancel the safety-net so it doesn't fire on an already-good connection.
                model.watchdogJob?.cancel()

                // Refresh ping status now that the tunnel is up.
                model.updatePingStatusIfVpnConnected()

                model.prepareTotalVpnConnectionTime()

                // Save connected ip in lastConnectedIpList
                model.viewModelScope.launch {
                    // Read inside the launched coroutine, so it takes the server selected when the
                    // coroutine runs, not when CONNECTED arrived.
                    val serverInfoId = model.applicationSettings.selectedServer?.ipId
                    // Nothing is recorded when no server is selected or it has no ipId.
                    serverInfoId?.let {
                        model.dataStore.updateLastConnectedServerList(
                            LastConnectedServerInfo(serverInfoId, System.currentTimeMillis(), null)
                        )
                    }
                }
            }

            VpnConnectivityStatus.STOPPED -> {
                // Stopped before connecting; cancel the watchdog.
                model.watchdogJob?.cancel()
                // A zero start time makes the timer text fall back to "00:00:00".
                model.vpnSuccessfullyConnectedAt = 0L
            }

            VpnConnectivityStatus.CONNECTION_ON_PROGRESS,
            VpnConnectivityStatus.CONNECTION_ERROR -> {
                //do nothing for now
            }
        }
    }
}
