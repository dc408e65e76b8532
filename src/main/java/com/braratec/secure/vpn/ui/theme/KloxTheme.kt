/*
 * Lists the six selectable Klox themes, each with a display name, a dark flag and its own
 * KloxColors palette. colors builds the palette with a when over the entry. The companion names
 * the defaults for the system's dark and light modes and turns a stored name back into an entry.
 */
package com.braratec.secure.vpn.ui.theme

import androidx.compose.ui.graphics.Color

enum class KloxTheme(val displayName: String, val isDark: Boolean) {
    /**
     * The three dark entries come before the three light ones. isDark is declared apart from the
     * palette, so nothing here ties it to how dark the colors are.
     */
    VOID("Void", isDark = true),
    NIGHT("Night", isDark = true),
    OBSIDIAN("Obsidian", isDark = true),
    ARCTIC("Arctic", isDark = false),
    MIST("Mist", isDark = false),
    CANVAS("Canvas", isDark = false);

    /**
     * This is a getter, not a stored field, so each read builds a new KloxColors. Two reads are
     * equal by data-class equality but are not the same instance.
     */
    val colors: KloxColors
        get() = when (this) {
            // Each branch builds a full palette. VOID puts a pure black bg under a slightly
            // lighter surface and a lighter border still, so layers are told apart by small steps.
            VOID -> KloxColors(
                bg = Color(0xFF000000),
                surface = Color(0xFF0A0A0A),
                border = Color(0xFF222222),
                text1 = Color(0xFFFFFFFF),
                text2 = Color(0xFF777777),
                text3 = Color(0xFF4A4A4A),
                accent = Color(0xFF0A7AFF),
                accentSoft = Color(0xFF38C0FF),
                navActiveBg = Color(0xFF0A1228),
                navActiveText = Color(0xFF0A7AFF)
            )
            NIGHT -> KloxColors(
                bg = Color(0xFF0F1119),
                surface = Color(0xFF13172A),
                border = Color(0xFF1E2440),
                text1 = Color(0xFFD8E0FF),
                text2 = Color(0xFF6B79B0),
                text3 = Color(0xFF3D4770),
                accent = Color(0xFF4D88FF),
                accentSoft = Color(0xFF7BBBFF),
                navActiveBg = Color(0xFF1A2140),
                navActiveText = Color(0xFF8AAEFF)
            )
            OBSIDIAN -> KloxColors(
                bg = Color(0xFF08090F),
                surface = Color(0xFF0E1018),
                border = Color(0xFF252840),
                text1 = Color(0xFFEAEEFF),
                text2 = Color(0xFF606890),
                text3 = Color(0xFF404868),
                accent = Color(0xFF3D8BFF),
                accentSoft = Color(0xFF38BBFF),
                navActiveBg = Color(0xFF0D1230),
                navActiveText = Color(0xFF3D8BFF)
            )
            ARCTIC -> KloxColors(
                bg = Color(0xFFF0F4FF),
                surface = Color(0xFFE4EBFB),
                border = Color(0xFFD2DAF0),
                text1 = Color(0xFF0D1436),
                text2 = Color(0xFF7B88B8),
                text3 = Color(0xFF9AA4CC),
                accent = Color(0xFF0A5EFF),
                accentSoft = Color(0xFF007ACC),
                navActiveBg = Color(0xFFD6E2FF),
                navActiveText = Color(0xFF1155EE)
            )
            MIST -> KloxColors(
                bg = Color(0xFFF5F7FF),
                surface = Color(0xFFE6EBFA),
                border = Color(0xFFD8DFF2),
                text1 = Color(0xFF1A2050),
                text2 = Color(0xFF8898C0),
                text3 = Color(0xFFAAB8D8),
                accent = Color(0xFF1563FF),
                accentSoft = Color(0xFF0088CC),
                navActiveBg = Color(0xFFDAE3FF),
                navActiveText = Color(0xFF1563FF)
            )
            // CANVAS is the light counterpart of VOID: a pure white bg with black text1.
            CANVAS -> KloxColors(
                bg = Color(0xFFFFFFFF),
                surface = Color(0xFFF2F3F6),
                border = Color(0xFFE0E1E5),
                text1 = Color(0xFF000000),
                text2 = Color(0xFFAAAAAA),
                text3 = Color(0xFFCCCCCC),
                accent = Color(0xFF0055FF),
                accentSoft = Color(0xFF0088EE),
                navActiveBg = Color(0xFFE3ECFF),
                navActiveText = Color(0xFF0055FF)
            )
        }

    /**
     * The two defaults are plain references to entries. NIGHT is also the palette LocalKloxColors
     * falls back to when nothing is provided.
     */
    companion object {
        /** Default themes for the system's dark and light modes. */
        val systemDarkDefault: KloxTheme = NIGHT
        val systemLightDefault: KloxTheme = ARCTIC

        /**
         * Matches against the enum constant name, not displayName, ignoring case, so "arctic" and
         * "Arctic" both give ARCTIC. Null or an unknown name matches no entry and gives null,
         * leaving the fallback to the caller.
         */
        fun fromNameOrNull(name: String?): KloxTheme? {
            return entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
        }
    }
}
