package com.braratec.secure.vpn.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.braratec.secure.vpn.R

/**
 * Compose matches the requested FontWeight to these faces; other weights fall back to the nearest
 * of the four given.
 */
object KloxFont {
    /** SF Pro Text family in regular, medium, semibold and bold. */
    val text = FontFamily(
        Font(R.font.sf_pro_text_regular, FontWeight.Normal),
        Font(R.font.sf_pro_text_medium, FontWeight.Medium),
        Font(R.font.sf_pro_text_semibold, FontWeight.SemiBold),
        Font(R.font.sf_pro_text_bold, FontWeight.Bold)
    )

    /** SF Pro Display family in regular, medium, semibold and bold. */
    val display = FontFamily(
        Font(R.font.sf_pro_display_regular, FontWeight.Normal),
        Font(R.font.sf_pro_display_medium, FontWeight.Medium),
        Font(R.font.sf_pro_display_semibold, FontWeight.SemiBold),
        Font(R.font.sf_pro_display_bold, FontWeight.Bold)
    )
}
