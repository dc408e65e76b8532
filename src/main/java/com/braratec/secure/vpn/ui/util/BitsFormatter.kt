/*
 * Formats traffic counts in decimal bit units (1 Kb = 1,000 bits) with two decimals, using an
 * English locale so the decimal mark stays a dot. Byte counts are multiplied by 8 first.
 */
package com.braratec.secure.vpn.ui.util

import java.util.Locale

object BitsFormatter {
    private const val BITS_IN_Kb = 1_000L
    private const val BITS_IN_Mb = BITS_IN_Kb * 1_000L
    private const val BITS_IN_Gb = BITS_IN_Mb * 1_000L
    private const val BITS_IN_Tb = BITS_IN_Gb * 1_000L


    fun formatBits(bits: Long): String {
        return when {
            // Negative values also land here and print as raw bits.
            bits < BITS_IN_Kb ->
                "$bits b"

            bits < BITS_IN_Mb ->
                "${"%.2f".format(Locale("EN"), bits / BITS_IN_Kb.toDouble())} Kb"

            // For example, 1,500,000 bits is not below 1,000,000, so it reaches this branch and
            // prints "1.50 Mb".
            bits < BITS_IN_Gb ->
                "${"%.2f".format(Locale("EN"), bits / BITS_IN_Mb.toDouble())} Mb"

            bits < BITS_IN_Tb ->
                "${"%.2f".format(Locale("EN"), bits / BITS_IN_Gb.toDouble())} Gb"

            else ->
                "${"%.2f".format(Locale("EN"), bits / BITS_IN_Tb.toDouble())} Tb"
        }
    }

    fun formatFromBytes(bytes: Long) : String {
        return formatBits(bytes * 8L)
    }
}
