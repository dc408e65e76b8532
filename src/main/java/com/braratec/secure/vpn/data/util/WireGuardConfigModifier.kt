/*
 * Inserts appendContent as a new line after each line whose trimmed text starts with after, and
 * returns the input unchanged when no line matches.
 */
package com.braratec.secure.vpn.data.util

object WireGuardConfigModifier {
    fun modifyConfig(
        configContent: String,
        after: String,
        appendContent: String,
    ): String {
        val lines = configContent.split("\n")
        val result = mutableListOf<String>()

        for (line in lines) {
            result.add(line)

            // An empty after matches every line.
            if(line.trim().startsWith(after)){
                result.add(appendContent)
            }
        }

        return result.joinToString("\n")
    }
}
