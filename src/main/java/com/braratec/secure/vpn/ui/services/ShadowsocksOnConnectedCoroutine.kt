package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.shadowshocks.TunnelConfig

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the `IShadowsocksVpnTunnelService.startTunnel` call on `Dispatchers.IO` under `runCatching`. A thrown
 * exception is reported as a non-fatal and stands as the start error. A start error is logged and recorded as
 * a breadcrumb, then `CONNECTION_ERROR` is published, the app status is set to `VPN_DISCONNECTED` and the VPN
 * is stopped; otherwise the start is marked as dispatched.
 */
internal class ShadowsocksOnConnectedCoroutine(
    private val service: VpnService,
    private val tunnelConfig: TunnelConfig
) {

    /**
     * runCatching catches every Throwable; a cancellation is thrown on, any other failure reaches
     * the error branch in place of a returned error.
     */
    suspend operator fun invoke() = runCatching {
        withContext(Dispatchers.IO) {
            ShadowsocksStartCoroutine(service, tunnelConfig).invoke()

        }
    }.onFailure { t ->
        ConnectionTelemetry.nonFatal("ss_startTunnel", t)
    }.getOrElse { t -> if (t is CancellationException) throw t else t }?.let { error ->
        Log.d(service.TAG, "Failed to start VPN: $error")

        // Safe calls let a missing selected server send nulls.
        ConnectionTelemetry.breadcrumb(
            "ss_start_failed",
            service.applicationSettings.selectedServer?.type,
            service.applicationSettings.selectedServer?.vpnServerId?.toString()
        )

        // Error status is published before stopVpnNow, so observers see it before teardown.
        service.publishStatus(VpnConnectivityStatus.CONNECTION_ERROR)
        service.updateAppStatus.updateCurrentStatus(AppCurrentStatus.VPN_DISCONNECTED)

        service.stopVpnNow()

    } ?: run {

        // Reached only on a null start error.
        service.shadowSocksStartDispatched = true

    }
}
