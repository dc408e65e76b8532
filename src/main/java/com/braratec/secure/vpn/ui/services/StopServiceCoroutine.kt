/*
 * Stops the service only when no newer start has begun since this teardown's generation.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.data.util.Log

internal class StopServiceCoroutine(
    private val generation: Int,
    private val service: VpnService
) {
    operator fun invoke() {
        // A different startGeneration means a later start is running, so stopping would kill it.
        if (generation == service.startGeneration) {
            // runCatching discards any exception from stopSelf.
            runCatching { service.stopSelf() }
        } else {
            Log.d(service.TAG, "Teardown finished but a newer start is live; not stopping.")
        }
    }
}
