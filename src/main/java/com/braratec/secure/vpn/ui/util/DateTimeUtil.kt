package com.braratec.secure.vpn.ui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtil {
    /**
     * The time from start to end as "HH:mm:ss"; the hours count on past 24. The times are
     * milliseconds when inMillis is true, else Unix seconds. An end before the start gives
     * "00:00:00".
     */
    fun calculateUnixTimeDifferenceInHourFormat(start: Long, end: Long, inMillis: Boolean): String {
        val seconds = ((end - start) / if (inMillis) 1000 else 1).coerceAtLeast(0)
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** A millisecond timestamp as a date in the device's locale, e.g. "MMM d, yyyy". */
    fun timestampToDate(timestamp: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timestamp))
}
