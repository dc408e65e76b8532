package com.braratec.secure.vpn.ui.util

import android.content.Context
import android.widget.Toast

/**
 * Shows a toast; length is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
fun showToast(context: Context, message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, length).show()
}

// Its own JVM name, as it would clash with the function above.
@JvmName("showToastOn")
fun Context.showToast(message: String, length: Int = Toast.LENGTH_SHORT) = showToast(this, message, length)
