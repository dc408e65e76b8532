/*
 * Models a message as a resource id or raw text; resolveAsText turns either into a String.
 */
package com.braratec.secure.vpn.data.models

import android.content.Context

sealed class MessageTypes {
    data class Resource(val resourceId: Int) : MessageTypes()
    data class Text(val message: String?) : MessageTypes()

    fun resolveAsText(context: Context?): String? {
        return when (this) {
            is Resource -> {
                // A null context gives an empty string here, so only Text can return null.
                context?.getString(resourceId).orEmpty()  // Use context to get string
            }
            is Text -> message  // Plain text
        }
    }
}
