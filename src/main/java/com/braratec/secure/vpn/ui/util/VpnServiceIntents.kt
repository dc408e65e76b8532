package com.braratec.secure.vpn.ui.util

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build

import com.braratec.secure.vpn.data.util.Constants
import com.braratec.secure.vpn.ui.services.VpnService

/**
 * Starts the app's VpnService with a config for an engine type (VpnServiceType). Returns whether
 * the service was found.
 */
fun Context.startVpnService(config: String, type: Int): Boolean {
    val intent = Intent(this, VpnService::class.java)
        .putExtra(Constants.VPN_CONFIG_DATA, config)
        .putExtra(Constants.VPN_TYPE, type)
    // From Android O a service started from the background has to be a foreground one.
    val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
    return started != null
}

/** Binds to the app's VpnService for its VpnServiceBinder; false when the bind was refused. */
fun Context.startVpnServiceBinding(conn: ServiceConnection): Boolean =
    bindService(Intent(this, VpnService::class.java), conn, Context.BIND_AUTO_CREATE)

/** Asks the app's VpnService to take its engine down and stop. */
fun Context.stopVpnService() {
    startService(Intent(this, VpnService::class.java).putExtra(Constants.EXTRA_STOP_NOW, true))
}
