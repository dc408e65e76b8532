package com.braratec.secure.vpn.ui.theme

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/** CompositionLocal exposing the active [KloxTheme] so nested screens/components can branch on theme identity. */
val LocalKloxTheme: ProvidableCompositionLocal<KloxTheme> = staticCompositionLocalOf { KloxTheme.NIGHT }

/** Resolves an explicit theme or, when null, a system-appearance default - never returns null. */
@Composable
fun resolveKloxTheme(theme: KloxTheme?): KloxTheme =
    theme ?: if (isSystemInDarkTheme()) KloxTheme.systemDarkDefault else KloxTheme.systemLightDefault

/**
 * Resolves an explicit theme from its persisted name, or - when no name matches - the system's
 * current light/dark appearance directly. Reads from a raw [Context] rather than
 * [androidx.compose.foundation.isSystemInDarkTheme] so it's usable where no Compose tree exists.
 */
fun resolveKloxThemeForLaunchWindow(context: Context, selectedName: String?): KloxTheme {
    KloxTheme.fromNameOrNull(selectedName)?.let { return it }
    val isSystemDark = (context.resources.configuration.uiMode and
        android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES
    return if (isSystemDark) KloxTheme.systemDarkDefault else KloxTheme.systemLightDefault
}

/**
 * App-wide Compose theme host. Pass a null [theme] (the default) to follow the device's
 * light/dark system setting - see [resolveKloxTheme]; pass an explicit [KloxTheme] to force a
 * specific palette regardless of system appearance.
 */
@Composable
fun ArchTheme(theme: KloxTheme? = null, content: @Composable () -> Unit) {
    val resolvedTheme = resolveKloxTheme(theme)
    val colors = resolvedTheme.colors
    val scheme = remember(resolvedTheme) { colors.toM3ColorScheme(resolvedTheme.isDark) }

    CompositionLocalProvider(
        LocalKloxTheme provides resolvedTheme,
        LocalKloxColors provides colors
    ) {
        MaterialTheme(
            colorScheme = scheme,
            shapes = KloxShapes,
            typography = kloxTypography,
            content = content
        )
    }
}
