package com.braratec.secure.vpn.ui.util

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * Paints the web view in the Klox background before a page draws, and lets dark themes darken
 * pages that have no dark style of their own.
 */
fun applyKloxTheming(webView: WebView, isDark: Boolean, bgArgb: Int) {
    webView.setBackgroundColor(bgArgb)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        webView.settings.isAlgorithmicDarkeningAllowed = isDark
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        @Suppress("DEPRECATION")
        webView.settings.forceDark = if (isDark) WebSettings.FORCE_DARK_ON else WebSettings.FORCE_DARK_OFF
    }
}
