/*
 * Holds an installed app's display name, package name and icon drawable.
 */
package com.braratec.secure.vpn.data.models

import android.graphics.drawable.Drawable

data class InstalledApplicationInfo(
    val name: String,
    val packageName: String,
    val icon: Drawable
)
