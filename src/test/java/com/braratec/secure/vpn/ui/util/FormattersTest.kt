/*
 * Exercises the app's formatting and checking helpers under Robolectric: an AES round trip built
 * on the app's key scheme, bit-rate units, Bengali digits, amount rounding and email checks. Each
 * test calls the helpers directly with fixed inputs and compares exact strings or booleans.
 */
package com.braratec.secure.vpn.ui.util

import android.app.Application
import com.braratec.secure.vpn.data.models.AppLocales
import com.braratec.secure.vpn.data.util.formatAmount
import com.braratec.secure.vpn.data.util.getLocaleWiseNumber
import com.braratec.secure.vpn.data.util.replaceNumbersAccordingToLocale
import unnamed.isValidEmailAddress
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormattersTest {

    @Test
    fun aesDecryptsWhatItsKeySchemeEncrypted() {
        // The joined and padded email and password must come to 32 characters, because the same
        // string serves as the AES key and its first 16 characters as the CBC IV.
        val key = AESEncryption.joinAndPadStrings("ann@example.com", "pw")
        assertEquals(32, key.length)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // The cipher is set up the way decrypt is expected to undo it: the key string's bytes as
        // the AES key, its first 16 characters as the IV, and the result Base64-encoded.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"),
            IvParameterSpec(key.substring(0, 16).toByteArray()))
        val sealed = Base64.getEncoder().encodeToString(cipher.doFinal("[Interface]".toByteArray()))
        assertEquals("[Interface]", AESEncryption.decrypt("ann@example.com", "pw", sealed))
    }

    @Test
    fun bitsFormatterPicksTheUnit() {
        assertEquals("999 b", BitsFormatter.formatBits(999))
        // Bytes are turned into bits first, so 1,500 bytes × 8 = 12,000 bits shows as 12.00 Kb.
        // Units step by 1,000, as 1.5e9 bits giving 1.50 Gb also shows.
        assertEquals("12.00 Kb", BitsFormatter.formatFromBytes(1_500))
        assertEquals("1.50 Gb", BitsFormatter.formatBits(1_500_000_000))
    }

    @Test
    fun localeDigitsAndAmounts() {
        // A sign and digits already in Bengali are kept as they are.
        assertEquals("-৪২", getLocaleWiseNumber(-42, AppLocales.BN))
        // Only the Latin 3 is replaced. The Bengali digit and word already in the string pass
        // through unchanged.
        assertEquals("৫ মিনিট ৩", "৫ মিনিট 3".replaceNumbersAccordingToLocale(AppLocales.BN))
        // Cut to the cent as written, not one below.
        assertEquals("0.29", 0.29.formatAmount())
    }

    @Test
    fun emailValidation() {
        assertTrue("ann@example.com".isValidEmailAddress())
        // An address with nothing after the @ is rejected.
        assertFalse("ann@".isValidEmailAddress())
    }
}
