/*
 * Fixed corner radii in dp, growing from small elements up to sheets.
 */
package com.braratec.secure.vpn.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Corner-radius scale. */
object KloxRadius {
    val small: Dp = 6.dp
    val card: Dp = 10.dp
    val button: Dp = 12.dp
    val sheet: Dp = 16.dp
}
