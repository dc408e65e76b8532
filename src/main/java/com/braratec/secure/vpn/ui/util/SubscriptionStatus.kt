/*
 * Decides whether a user's subscription has lapsed and formats its expiry date for display. Both
 * public functions parse the raw expiry text through parseExpiry, which tries a fixed list of
 * patterns in order. Date-only values grant access through the whole stated day, while timed
 * values end at their stated moment.
 */
package com.braratec.secure.vpn.ui.util

import com.braratec.secure.vpn.data.models.api_response.UserData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The first pattern that parses wins, so timed patterns come before their date-only prefixes.
 */
private val EXPIRY_DATE_PATTERNS = listOf(
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd HH:mm:ss",
    "dd-MMM-yyyy HH:mm:ss",
    "yyyy-MM-dd",
    "dd-MMM-yyyy",
    "dd-MM-yyyy",
    "dd/MM/yyyy"
)

// Prefers validityDate, falling back to expiredAt; blank values count as missing.
private fun UserData.expiryRaw(): String? =
    validityDate?.takeIf { it.isNotBlank() } ?: expiredAt?.takeIf { it.isNotBlank() }

fun UserData?.isSubscriptionExpired(): Boolean {
    if (this == null) return false
    if (isUserExpired == true) return true
    // A missing or unparseable date counts as not expired.
    val expiry = parseExpiry(expiryRaw()) ?: return false
    return expiry.accessEndsAt.before(Date())
}

fun UserData?.expiryDateText(): String? {
    if (this == null) return null
    val raw = expiryRaw()
    // Unparseable text is shown trimmed, as written.
    val expiry = parseExpiry(raw) ?: return raw?.trim()?.takeIf { it.isNotEmpty() }
    return SimpleDateFormat("d MMM yyyy", Locale.US).format(expiry.stated)
}

private fun parseExpiry(raw: String?): ParsedExpiry? {
    val value = raw?.trim().orEmpty()
    if (value.isEmpty()) return null
    for (pattern in EXPIRY_DATE_PATTERNS) {
        val parsed = runCatching {
            SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(value)
        }.getOrNull() ?: continue

        // For example, "2024-03-10" gives access until 2024-03-11 00:00 local time.
        val accessEndsAt = if (pattern.contains("HH")) parsed else endOfDay(parsed)
        return ParsedExpiry(stated = parsed, accessEndsAt = accessEndsAt)
    }
    return null
}

private fun endOfDay(date: Date): Date = Calendar.getInstance().apply {
    time = date
    add(Calendar.DAY_OF_YEAR, 1)
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.time
