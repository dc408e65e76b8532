package com.braratec.secure.vpn.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The Klox color set. Every theme is just a different set of these ten values, read
 * through [KloxTokens.colors] via [LocalKloxColors].
 */
data class KloxColors(
    val bg: Color,
    val surface: Color,
    val border: Color,
    val text1: Color,
    val text2: Color,
    val text3: Color,
    val accent: Color,
    val accentSoft: Color,
    val navActiveBg: Color,
    val navActiveText: Color,
)
