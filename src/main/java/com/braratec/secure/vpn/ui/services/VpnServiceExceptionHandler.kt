/*
 * Handles uncaught coroutine exceptions for the VPN service by reporting a non-fatal, publishing
 * CONNECTION_ERROR and stopping the VPN.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.util.ConnectionTelemetry

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key should be CoroutineExceptionHandler.Key so the context finds this element as its
 * handler.
 */
class VpnServiceExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val service: VpnService
): AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        ConnectionTelemetry.nonFatal("VpnService_scope", exception)
        // Wrapped so a failing publish still lets stopVpnNow run.
        runCatching { service.publishStatus(VpnConnectivityStatus.CONNECTION_ERROR) }
        service.stopVpnNow()
    }
}
