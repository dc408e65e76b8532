package com.braratec.secure.vpn.ui.util

import android.content.Context
import android.provider.Settings
import com.braratec.secure.vpn.data.persistent.AppDataStore
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Produces a stable device id. Prefers a hash of the Android device ID and falls back to a
 * random UUID when no usable Android ID is available.
 */
object DeviceIdUtils {
    /** Prefix prepended to the Android ID before hashing. */
    private const val SALT = "com.braratec.secure.vpn.device-id.v1"

    /** Android device ids treated as unusable. */
    private val UNUSABLE_ANDROID_IDS = setOf("9774d56d682e549c", "0000000000000000")

    /** Returns the persisted device id, generating and persisting one on first use. */
    suspend fun getOrCreateDeviceId(context: Context, dataStore: AppDataStore): String {
        // A blank stored id counts as absent and gets replaced.
        dataStore.getDeviceID()?.takeIf { it.isNotBlank() }?.let { return it }

        val deviceId = withContext(Dispatchers.IO) { deriveDeviceId(context) }
        // Persisting the id means the random UUID fallback also stays the same across later calls.
        dataStore.updateDeviceID(deviceId)
        return deviceId
    }

    internal fun deriveDeviceId(context: Context): String {
        val androidId = readAndroidId(context)
            ?: return UUID.randomUUID().toString()
        // The same Android ID always yields the same id, even if stored data is cleared.
        return hashToUuid(SALT + androidId)
    }

    private fun readAndroidId(context: Context): String? {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return androidId?.takeIf { it.isNotBlank() && it !in UNUSABLE_ANDROID_IDS }
    }

    /** Deterministic derivation: SHA-256 hash -> set version/variant bits -> UUID. */
    private fun hashToUuid(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        // Sets the version nibble to 4, for example 0xA7 becomes 0x47.
        digest[6] = ((digest[6].toInt() and 0x0F) or 0x40).toByte() // version 4 bits
        // Sets the top two bits to 10, for example 0xFF becomes 0xBF.
        digest[8] = ((digest[8].toInt() and 0x3F) or 0x80).toByte() // IETF variant

        var msb = 0L
        var lsb = 0L
        // Only digest bytes 0 to 15 are used, packed big-endian. The mask with 0xFF stops negative
        // bytes from sign-extending.
        for (i in 0 until 8) msb = (msb shl 8) or (digest[i].toLong() and 0xFF)
        for (i in 8 until 16) lsb = (lsb shl 8) or (digest[i].toLong() and 0xFF)
        return UUID(msb, lsb).toString()
    }
}
