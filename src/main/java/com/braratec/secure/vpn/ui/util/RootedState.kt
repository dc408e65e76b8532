package com.braratec.secure.vpn.ui.util

import android.os.Build
import java.io.File

/**
 * "YES" when the device looks rooted (a test-keys build or an su binary in a usual place), else
 * "NO": the isRooted value of the sign-in and sign-up bodies, which send their flags as YES/NO.
 */
val rootedState: String
    get() {
        val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
        val rooted = Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
        return if (rooted) "YES" else "NO"
    }
