package com.braratec.secure.vpn.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Cross-theme status palette.
 *
 * These values are not exposed via [KloxColors] because they represent the same semantic signal
 * in every theme. Kept as plain constants so they can be referenced from non-composable code.
 */
object StatusColors {
    val success: Color = Color(0xFF22CC88)
    val warning: Color = Color(0xFFFFAA00)
    val error: Color = Color(0xFFFF4444)
    val idle: Color = Color(0xFF888888)
}
