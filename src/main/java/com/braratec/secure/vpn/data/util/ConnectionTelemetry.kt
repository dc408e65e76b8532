/*
 * Writes VPN breadcrumbs and non-fatal errors to logcat first and then, when an instance can be
 * had, to Crashlytics. The Crashlytics part is guarded twice: a failing getInstance gives null and
 * the step is skipped, and runCatching catches anything thrown while logging or setting keys, so
 * telemetry errors do not reach the caller.
 */
package com.braratec.secure.vpn.data.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ConnectionTelemetry {

    private const val TAG = "VpnTelemetry"
    private const val KEY_PROTOCOL = "vpn_protocol"
    private const val KEY_SERVER = "vpn_server"
    private const val KEY_STATE = "vpn_state"

    private fun crashlytics(): FirebaseCrashlytics? {
        return try {
            FirebaseCrashlytics.getInstance()
        } catch (e: Throwable) {
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun breadcrumb(
        event: String,
        protocol: Int? = null,
        serverId: String? = null,
        state: String? = null
    ) {
        // A missing protocol shows as -1 in both the message and the custom key, so
        // breadcrumb("connect") logs "VPN|connect|proto=-1|srv=none|state=none".
        val p = protocol ?: -1
        val msg = "VPN|$event|proto=$p|srv=${serverId ?: "none"}|state=${state ?: "none"}"
        Log.d(TAG, msg)
        runCatching {
            crashlytics()?.let {
                it.log(msg)
                // Each call overwrites the three custom keys, so a later crash report carries only
                // the latest breadcrumb's values.
                it.setCustomKey(KEY_PROTOCOL, p)
                it.setCustomKey(KEY_SERVER, serverId ?: "none")
                it.setCustomKey(KEY_STATE, state ?: "none")
            }
        }
    }

    @JvmStatic
    fun nonFatal(where: String, t: Throwable) {
        Log.e(TAG, "VPN_ERR|$where", t)
        runCatching {
            crashlytics()?.let {
                it.log("VPN_ERR|$where")
                it.recordException(t)
            }
        }
    }
}
