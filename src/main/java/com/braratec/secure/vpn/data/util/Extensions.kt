/*
 * Standalone extension helpers for nullable strings, dates, amounts, auth headers, JPEG Base64
 * encoding, Bengali digit substitution and download queuing. Each call builds its own Calendar,
 * SimpleDateFormat or NumberFormat, so the helpers share no state.
 */
package com.braratec.secure.vpn.data.util

import android.app.DownloadManager
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import com.braratec.secure.vpn.data.models.AppLocales
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.math.RoundingMode
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun String?.emptyIfNull(): String {
    return this ?: ""
}

/**
 * Compares year and day-of-year with now minus one day in the default time zone; on January 1 the
 * subtraction also moves the year back, so December 31 of last year still matches.
 */
fun Date.isYesterday(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.time = this

    val yesterday = Calendar.getInstance()
    yesterday.add(Calendar.DAY_OF_YEAR, -1)

    return calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
            calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)
}

/**
 * Mirrors isYesterday with plus one day, so stepping past December 31 moves the year forward as
 * well.
 */
fun Date.isTomorrow(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.time = this

    val tomorrow = Calendar.getInstance()
    tomorrow.add(Calendar.DAY_OF_YEAR, 1)

    return calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) &&
            calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)
}

fun Date.isToday(): Boolean {
    val calendar = Calendar.getInstance()
    calendar.time = this

    val today = Calendar.getInstance()

    return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
}

/**
 * Repeats the today and yesterday checks inline; future dates, tomorrow included, get the full
 * month, day and year form. Locale.US keeps English month names and AM/PM whatever the device
 * locale is.
 */
fun Date.getFormattedString(): String {
    val calendar = Calendar.getInstance()
    calendar.time = this

    val today = Calendar.getInstance()
    val yesterday = Calendar.getInstance()
    yesterday.add(Calendar.DAY_OF_YEAR, -1)

    return when {
        calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) -> {
            SimpleDateFormat("'Today at' h:mm a", Locale.US).format(this)
        }

        calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) -> {
            SimpleDateFormat("'Yesterday at' h:mm a", Locale.US).format(this)
        }

        else -> {
            SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US).format(this)
        }
    }
}

fun Date.formatForAPIRequest(): String {
    // Day, month and year are zero-padded and joined with dashes; Locale.ENGLISH keeps ASCII
    // digits.
    val format = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    return format.format(this)
}

fun Number.formatAmount(): String {
    val amount = this.toDouble()
    // Truncates instead of rounding: 12.349 gives 12.34. Whole results drop the decimals, so 5.004
    // prints "5", while 1234.5 prints "1,234.50". Cut as a decimal, so 0.29 stays 0.29.
    val truncatedAmount = amount.toBigDecimal().setScale(2, RoundingMode.DOWN).toDouble()
    // Comparing with the value cut to a Long picks the branch: 12.00 gives 12 and prints "12",
    // while 12.50 needs two forced decimals.
    val isInteger = truncatedAmount == truncatedAmount.toLong().toDouble()

    val formatter = NumberFormat.getInstance(Locale.US)
    if (!isInteger) {
        formatter.maximumFractionDigits = 2
        formatter.minimumFractionDigits = 2
    } else {
        formatter.maximumFractionDigits = 0
        formatter.minimumFractionDigits = 0
    }

    return formatter.format(truncatedAmount)
}

/**
 * Only 0 to 9 are padded, so 7 gives "07", while -5 stays "-5" and 12 stays "12".
 */
fun Int.formatTwoDigit(): String {
    return if (this in 0..9) {
        "0$this"
    } else {
        "$this"
    }
}

/**
 * Null input returns null. The prefix check is case-sensitive and needs no space, so "BearerX" is
 * kept as is while "bearer abc" becomes "Bearer bearer abc".
 */
fun String?.appendBearer(): String? {
    var result: String? = null

    this?.let {
        if (!this.startsWith("Bearer")) {
            result = "Bearer $this"
        } else {
            result = this
        }
    }

    return result
}

/**
 * Decodes the full image, re-encodes it as JPEG at quality 100 and then Base64 with DEFAULT flags,
 * which wrap the output with line breaks. The input stream is closed by use before compressing.
 */
fun Uri.toBase64String(contentResolver: ContentResolver): String {
    val bitmap = contentResolver.openInputStream(this).use { BitmapFactory.decodeStream(it) }
    val outputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
    val outputArray = outputStream.toByteArray()

    return Base64.encodeToString(outputArray, Base64.DEFAULT)
}

/**
 * Same JPEG and Base64 path as the Uri version; returning from inside use still closes the stream.
 */
fun File.toBase64String(): String {
    FileInputStream(this).use { fis ->
        val bitmap = BitmapFactory.decodeStream(fis)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val imageBytes = baos.toByteArray()

        return Base64.encodeToString(imageBytes, Base64.DEFAULT)
    }
}

/**
 * EN returns plain digits; BN swaps each digit in place, keeping their order.
 */
fun getLocaleWiseNumber(currentNumber: Int, currentLocale: AppLocales): String {
    return when (currentLocale) {
        AppLocales.EN -> currentNumber.toString()
        AppLocales.BN -> {
            val numberMap = mapOf(
                '0' to '০',
                '1' to '১',
                '2' to '২',
                '3' to '৩',
                '4' to '৪',
                '5' to '৫',
                '6' to '৬',
                '7' to '৭',
                '8' to '৮',
                '9' to '৯'
            )
            // A sign has no pair and is kept.
            currentNumber.toString().map { numberMap[it] ?: it }.joinToString("")
        }
    }
}

/**
 * Saves to the public Downloads folder under fileName, titled the same, with a notification shown
 * during and after the download; metered networks are allowed but roaming is not. The id is only
 * logged and not returned.
 */
fun DownloadManager.enqueueDownload(fileName: String, downloadUrl: String) {
    val uri = Uri.parse(downloadUrl)
    val request = DownloadManager.Request(uri).apply {
        setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        setTitle(fileName)
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        setAllowedOverMetered(true)
        setAllowedOverRoaming(false)
        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
    }
    val downloadId = enqueue(request)
    Log.d("DownloadManager", "Enqueued download with id: $downloadId")
}

/**
 * Same digit table as getLocaleWiseNumber but over any text, so "v1.2" keeps its letter and dot.
 */
fun String.replaceNumbersAccordingToLocale(currentLocale: AppLocales): String {
    return when (currentLocale) {
        AppLocales.EN -> this
        AppLocales.BN -> {
            val numberMap = mapOf(
                '0' to '০', '1' to '১', '2' to '২', '3' to '৩', '4' to '৪',
                '5' to '৫', '6' to '৬', '7' to '৭', '8' to '৮', '9' to '৯'
            )
            // Only ASCII digits are replaced; every other character, Bengali digits too, is kept.
            this.map { numberMap[it] ?: it }.joinToString("")
        }
    }
}
