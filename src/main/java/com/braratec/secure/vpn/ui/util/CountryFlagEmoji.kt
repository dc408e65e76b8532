package com.braratec.secure.vpn.ui.util

object CountryFlagEmoji {
    fun getFlag(countryCode: String): String? {
        return try {
            // Convert the country code to regional indicator symbols
            val firstChar = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6
            val secondChar = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6

            // Convert the code points to emoji
            String(Character.toChars(firstChar)) + String(Character.toChars(secondChar))
        } catch (e: Exception) {
            null
        }
    }
}
