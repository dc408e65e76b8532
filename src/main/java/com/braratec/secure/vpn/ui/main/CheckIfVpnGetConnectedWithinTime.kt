package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.MessageTypes
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits up to [seconds] for the connection to settle. If nothing settles in
 * time, records a breadcrumb with the selected server's details, shows a
 * timeout message and force-stops the VPN service.
 */
internal suspend fun VpnServiceViewModel.checkIfVpnGetConnectedWithinTime(seconds: Int) {
    // The Long literal keeps the millisecond product from overflowing Int; for example, 30 seconds
    // becomes 30000 ms.
    val settled = withTimeoutOrNull(seconds * 1000L) {
        awaitConnectedOrStopped()
    }
    // A null result means the timeout elapsed before a settled connection arrived.
    if (settled == null) {
        // The breadcrumb is recorded before the force stop, so it captures the status at the
        // moment of timeout.
        ConnectionTelemetry.breadcrumb(
            "watchdog_timeout",
            applicationSettings.selectedServer?.type,
            applicationSettings.selectedServer?.vpnServerId?.toString(),
            vpnConnectivityStatus.name
        )
        displayToast(MessageTypes.Text("Connection timed out. Please try another server."))
        forceStopVpnService()
    }
}
