package com.braratec.secure.vpn.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Logo gradient stops, used as a brand accent. NOT part of [KloxColors] - every theme shares
 * the same two stops, so the accent stays brand-consistent rather than shifting with the palette.
 */
object LogoGradient {
    val start: Color = Color(0xFF0088FF)
    val end: Color = Color(0xFF0044FF)
}
