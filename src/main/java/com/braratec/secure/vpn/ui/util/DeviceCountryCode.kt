package com.braratec.secure.vpn.ui.util

import android.content.Context
import android.os.Build
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.httpGet
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Derives the device's country code (e.g. "AR").
 *
 * An IP-based lookup is tried first; the device locale's country is used as a fallback
 * whenever the IP lookup fails or yields no code.
 */
object DeviceCountryCode {
    private const val IP_API_URL = "http://ip-api.com/json/"

    /** Tries the public IP lookup first, then the on-device locale as a last resort. */
    @Suppress("unused", "RedundantSuspendModifier")
    suspend fun getCountryCode(@Suppress("UNUSED_PARAMETER") context: Context): String? =
        withContext(Dispatchers.IO) {
            // The locale is read only when the IP lookup returns null.
            getIPBasedCountryCode() ?: getLocaleCountryCode()
        }

    /** Country derived from the device's public IP, or null if the lookup failed/empty. */
    internal suspend fun getIPBasedCountryCode(): String? = try {
        val response = IP_API_URL.httpGet().awaitString(Charsets.UTF_8)
        // Stays nullable: a valid-JSON-but-empty countryCode must fall through to the locale
        // fallback rather than return an empty string.
        @Suppress("USELESS_ELVIS")
        JSONObject(response).getString("countryCode").takeIf { it.isNotEmpty() } ?: null
    } catch (e: Exception) {
        // Network failures, non-JSON bodies and a missing countryCode key all end up here, so the
        // caller falls back to the locale.
        null
    }

    /** The device-locale country (e.g. "AR"), or null on any failure. */
    internal fun getLocaleCountryCode(): String? = try {
        // Locale.Category exists only from API 24 (N). Older devices use the single default
        // locale.
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale.getDefault(Locale.Category.FORMAT)
        } else {
            @Suppress("DEPRECATION")
            Locale.getDefault()
        }
        // A language-only locale such as "en" has an empty country, which is mapped to null.
        locale.country.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }
}
