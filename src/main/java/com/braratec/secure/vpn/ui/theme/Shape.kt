package com.braratec.secure.vpn.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

/**
 * Shape system.
 *
 * Values are derived from [KloxRadius] (shared across all themes) so the geometry is
 * identical regardless of palette.
 */

val KloxShapes = Shapes(
    extraSmall = RoundedCornerShape(KloxRadius.small),
    small = RoundedCornerShape(KloxRadius.card),
    medium = RoundedCornerShape(KloxRadius.card),
    large = RoundedCornerShape(KloxRadius.button),
    extraLarge = RoundedCornerShape(KloxRadius.sheet)
)
