/*
 * Builds the view model's list of launchable installed apps, leaving out this app, and then calls
 * the optional done callback. The list is sorted by label and then re-sorted by split-tunnel
 * membership. Kotlin's sort is stable, so selected apps come first and keep their label order: A,
 * B, C with C selected becomes C, A, B.
 */
package com.braratec.secure.vpn.ui.main

import android.content.Context
import android.content.pm.PackageManager
import com.braratec.secure.vpn.data.models.InstalledApplicationInfo
import kotlinx.coroutines.delay

suspend fun MainViewModel.collectInstalledApplications(context: Context, done: (() -> Unit)? = null) {
    // Waits one second before querying; if the coroutine is cancelled here, the list is not
    // rebuilt.
    delay(1000)

    val packageManager = context.packageManager

    installedApplicationInfo = context.packageManager
        .getInstalledApplications(PackageManager.GET_META_DATA)
        .filter {
            // Drops packages without a launch intent, such as services and libraries.
            packageManager.getLaunchIntentForPackage(it.packageName) != null
        }
        .filter { it.packageName != context.packageName }
        .map {
            InstalledApplicationInfo(
                name = packageManager.getApplicationLabel(it).toString(),
                packageName = it.packageName,
                icon = packageManager.getApplicationIcon(it.packageName)
            )
        }
        .sortedBy { it.name }
        // Apps already selected for split tunneling come first
        .sortedByDescending {
            (applicationSettings.splitTunnelSettings?.packageNameList ?: listOf<String>()).contains(
                it.packageName
            )
        }

    done?.invoke()
}
