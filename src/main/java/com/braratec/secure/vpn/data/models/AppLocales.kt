package com.braratec.secure.vpn.data.models

import java.util.Locale

/**
 * Keep tracks of different locales/languages of the application.
 * */
enum class AppLocales {
    EN,
    BN;

    fun asLocale(): Locale {
        return when (this) {
            EN -> Locale("en")
            BN -> Locale("bn")
        }
    }

    /**
     * Gets the name of the language in it's short form/own language.
     * */
    fun asLanguageShortForm(): String {
        return when (this) {
            EN -> "ENG"
            // Each label is written in its own language.
            BN -> "বাংলা"
        }
    }

    companion object {
        /**
         * The default is Bengali, not English. Each read builds a new Locale.
         */
        val defaultLocale: Locale
            get() = BN.asLocale()
    }
}
