/*
 * Supplies the active Klox palette to composables and turns it into a Material3 ColorScheme.
 * LocalKloxColors carries the palette down the composition and falls back to the NIGHT palette
 * when no provider sets one. toM3ColorScheme starts from the stock dark or light scheme and
 * overrides its color roles from the palette, so any role not set there keeps the Material
 * default.
 */
package com.braratec.secure.vpn.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * A static CompositionLocal does not track individual readers, so providing a new value recomposes
 * the whole provided subtree. That suits a palette that changes rarely.
 */
val LocalKloxColors: ProvidableCompositionLocal<KloxColors> = staticCompositionLocalOf {
    KloxTheme.NIGHT.colors
}

/** Builds a [ColorScheme] that maps our [KloxColors] onto the Material3 roles, starting
 *  from the default dark or light scheme. */
fun KloxColors.toM3ColorScheme(isDark: Boolean): ColorScheme {
    // isDark only picks the baseline. It decides the roles left unset below, such as the inverse
    // colors, while every role in the copy call comes from the palette whatever isDark is.
    val base = if (isDark) darkColorScheme() else lightColorScheme()
    // Material surface takes bg, while KloxColors.surface maps to surfaceVariant and all five
    // surfaceContainer roles.
    return base.copy(
        primary = accent,
        onPrimary = Color.White,
        primaryContainer = accent.copy(alpha = 0.12f),
        onPrimaryContainer = accent,
        secondary = accent,
        onSecondary = Color.White,
        secondaryContainer = navActiveBg,
        onSecondaryContainer = navActiveText,
        tertiary = accentSoft,
        onTertiary = Color.White,
        background = bg,
        onBackground = text1,
        surface = bg,
        onSurface = text1,
        surfaceVariant = surface,
        onSurfaceVariant = text2,
        error = StatusColors.error,
        onError = Color.White,
        errorContainer = StatusColors.error.copy(alpha = 0.12f),
        onErrorContainer = StatusColors.error,
        outline = text3,
        outlineVariant = border,
        scrim = Color.Black.copy(alpha = 0.5f),
        surfaceContainer = surface,
        surfaceContainerHigh = surface,
        surfaceContainerHighest = surface,
        surfaceContainerLow = surface,
        surfaceContainerLowest = surface,
        surfaceDim = bg
    )
}
