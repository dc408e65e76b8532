package com.braratec.secure.vpn.ui.i18n

import androidx.compose.runtime.staticCompositionLocalOf

/// The main CompositionLocal for holding the string resources.
val LocalStrings = staticCompositionLocalOf {
    EnglishString // Default to English if no other value is provided
}


/**
 * An unknown code returns null from get, so callers need a fallback such as EnglishString.
 */
val Localesi18nAsMap = mapOf(
    Localesi18n.EN to EnglishString,
    Localesi18n.BN to BanglaString,
)
