/*
 * Collects String and Int extension helpers for HTML and color parsing, digit filtering, input
 * checks and random password generation. Each helper works on its receiver alone and keeps no
 * shared state.
 */
package unnamed

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns
import androidx.compose.ui.graphics.Color
import java.io.IOException
import java.security.SecureRandom
import java.util.Locale
import kotlin.random.asKotlinRandom

/**
 * On API 24 and above the compact HTML mode is used; older devices fall back to the
 * single-argument call.
 */
fun String.fromHtml(): Spanned =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(this)
    }



fun String.isBangladeshiMobileNumber(): Boolean {
    // Accepts an optional +88, 88 or 0088 prefix, then 01, a third digit of 1 or 3 to 9, and eight
    // more digits. So "+8801712345678" and "01712345678" match, while "01212345678" does not.
    val pattern = "^(?:\\+?88|0088)?01[13-9]\\d{8}\$"
    val regex = Regex(pattern)
    return regex.matches(this)
}

val String.color: Color
    get() {

        // parseColor throws IllegalArgumentException for a string it cannot parse, such as a hex
        // value without its leading #.
        return Color(android.graphics.Color.parseColor(this))

    }

fun String.isInteger(): Boolean {
    return toIntOrNull() != null
}

@Throws(IOException::class)
fun String.toNumericString(): String {
    val builder = StringBuilder()
    for (c in this) if (Character.isDigit(c)) builder.append(c)
    return builder.toString()
}

fun String.isValidEmailAddress(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
fun isValidMobile(mobile: String): Boolean {
    // This check takes exactly 11 characters with no country code and looks only at the first
    // three, so "0171234abcd" still passes.
    return if (mobile.length == 11) {
        val prefix = mobile.substring(0, 3)
        (prefix == "017" || prefix == "016" || prefix == "018" || prefix == "015" || prefix == "019" || prefix == "013" || prefix == "014")
    } else false
}

fun String.removeNewLines(): String {
    return this.replace("\n","")
}


fun String.removeNonNumericAndKeepDecimalPoint(): String {
    return this.replace("[^\\d.]".toRegex(), "")
}


fun String.keepOnlyNumeric(): String {
    val pattern = "[^0-9]".toRegex()

    return this.replace(pattern, "")
}


/**
 * Splitting on single spaces keeps the empty pieces, so runs of spaces survive the join unchanged.
 * Only the first character of each word is title-cased.
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ") { word ->
    if (word.isNotEmpty()) {
        val capitalized = if (word[0].isLowerCase()) {
            word[0].titlecase(Locale.ROOT)
        } else {
            word[0].toString()
        }
        capitalized + word.substring(1)
    } else {
        word
    }
}


fun Int.generateComplexPassword(): String {
    require(this >= 4) { "Password length must be at least 4 characters" }
    val random = SecureRandom().asKotlinRandom()
    val upper = ('A'..'Z').toList()
    val lower = ('a'..'z').toList()
    val numbers = ('0'..'9').toList()

    // The Int argument only sets the builder's starting capacity; the builder itself starts empty.
    val passwordChars = StringBuilder(this)

    // Ensure at least one character from each set
    passwordChars.append(upper.random(random))
    passwordChars.append(lower.random(random))
    passwordChars.append(numbers.random(random))

    val allChars = upper + lower + numbers

    // Fill the rest of the password
    repeat(this - 3) {
        passwordChars.append(allChars.random(random))
    }

    // Shuffle the characters to ensure randomization
    return passwordChars.toString().toList().shuffled(random).joinToString("")
}
