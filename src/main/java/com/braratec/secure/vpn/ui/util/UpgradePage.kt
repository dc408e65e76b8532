package com.braratec.secure.vpn.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The web page where a plan is bought. Neither the code nor the login response names it, so it is
 * a placeholder, like the other redacted values, to be supplied before release.
 */
const val UPGRADE_PAGE_URL = "YOUR_UPGRADE_PAGE_URL"

/**
 * Opens the upgrade page in a browser. False when nothing can open it.
 */
fun openUpgradePage(context: Context): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UPGRADE_PAGE_URL))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
