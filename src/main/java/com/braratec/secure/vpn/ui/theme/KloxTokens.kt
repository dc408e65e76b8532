package com.braratec.secure.vpn.ui.theme

import androidx.compose.runtime.Composable

/** Access point for theme tokens from any composable. */
object KloxTokens {
    val colors: KloxColors
        /**
         * Reads the nearest provided palette, or NIGHT when none is provided.
         */
        @Composable get() = LocalKloxColors.current
}
