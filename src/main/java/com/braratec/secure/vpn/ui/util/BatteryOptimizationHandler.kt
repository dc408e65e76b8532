package com.braratec.secure.vpn.ui.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Asks the system to leave the app out of battery optimisation, so the tunnel isn't killed. */
object BatteryOptimizationHandler {

    /** Opens the system's allow/deny prompt for this app; false when no activity handles it. */
    @SuppressLint("BatteryLife")
    fun requestDisableBatteryOptimization(context: Context): Boolean = try {
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                .setData(Uri.parse("package:${context.packageName}"))
        )
        true
    } catch (e: Exception) {
        false
    }

    /** The fallback: the system list where the user exempts the app by hand. */
    fun openBatteryOptimizationSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }
}
