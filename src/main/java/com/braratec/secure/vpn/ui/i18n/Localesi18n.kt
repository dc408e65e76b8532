/*
 * Defines the language codes that key the locale string sets.
 */
package com.braratec.secure.vpn.ui.i18n

object Localesi18n {
    const val EN = "en"
    const val BN = "bn"
}
