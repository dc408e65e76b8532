package com.braratec.secure.vpn.ui.screens

/**
 * Display-only text and colors for one plan of the purchase page.
 */
internal data class PlanView(
    val badge: String,
    val title: String,
    val blurb: String,
    val status: String,
    val tone: androidx.compose.ui.graphics.Color,
    val badgeTone: androidx.compose.ui.graphics.Color,
)
