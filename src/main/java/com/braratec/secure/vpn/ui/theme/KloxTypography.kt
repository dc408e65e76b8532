/*
 * Takes Material3's default type scale and swaps only the font family of the fifteen styles it
 * passes on, so sizes, weights, line heights and letter spacing stay at Material's defaults.
 */
package com.braratec.secure.vpn.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle

/** Material's type scale set in the Klox faces: display for headings, text for running copy. */
val kloxTypography: Typography = Typography().run {
    fun TextStyle.display() = copy(fontFamily = KloxFont.display)
    fun TextStyle.text() = copy(fontFamily = KloxFont.text)
    // Styles from titleLarge up take the display face, and titleMedium down through the label
    // styles take the text face.
    Typography(
        displayLarge = displayLarge.display(), displayMedium = displayMedium.display(),
        displaySmall = displaySmall.display(), headlineLarge = headlineLarge.display(),
        headlineMedium = headlineMedium.display(), headlineSmall = headlineSmall.display(),
        titleLarge = titleLarge.display(), titleMedium = titleMedium.text(), titleSmall = titleSmall.text(),
        bodyLarge = bodyLarge.text(), bodyMedium = bodyMedium.text(), bodySmall = bodySmall.text(),
        labelLarge = labelLarge.text(), labelMedium = labelMedium.text(), labelSmall = labelSmall.text()
    )
}
