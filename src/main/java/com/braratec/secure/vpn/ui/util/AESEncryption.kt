/*
 * Decrypts a Base64 AES/CBC ciphertext into a string. The key comes from joinAndPadStrings over
 * the user name and password, and its first 16 characters also serve as the IV.
 */
package com.braratec.secure.vpn.ui.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESEncryption {

    private const val ALGORITHM = "AES/CBC/PKCS5Padding"

    fun decrypt(user_name: String, password: String, value: String) : String {
        val key = joinAndPadStrings(user_name, password)

        val cipher: Cipher = Cipher.getInstance(ALGORITHM)

        val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES")
        val iv = key.substring(0, 16)

        val ivParameterSpec = IvParameterSpec(iv.toByteArray())
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            val decodedString = Base64.decode(value, Base64.DEFAULT)
            val decryptedData = cipher.doFinal(decodedString)
            return String(decryptedData)
        } catch (e : Exception) {
            throw e
        }
    }

    fun joinAndPadStrings(string1: String, string2: String): String {
        val joinedString = "$string1" + "_" + "$string2"
        // Ceiling of 32 over the joined length, so the repeats reach at least 32 characters. For
        // example, "ab" and "cd" give "ab_cd" (5 characters), which is repeated 7 times to 35
        // characters and cut to 32. The "_" keeps the length at least 1.
        val repeatCount = (32 + joinedString.length - 1) / joinedString.length

        return buildString {
            repeat(repeatCount) {
                append(joinedString)
            }
        }.substring(0, 32)
    }
}
