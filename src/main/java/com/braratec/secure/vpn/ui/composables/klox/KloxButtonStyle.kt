/*
 * Lists the visual variants that KloxButton maps to colors and borders.
 */
package com.braratec.secure.vpn.ui.composables.klox

enum class KloxButtonStyle {
    Primary,
    Secondary,
    Outline,
    Destructive,
    Ghost,
}
