/*
 * Wraps an optional map of string keys to string values, null by default.
 */
package com.braratec.secure.vpn.data.models

data class OneSignalNotificationData(
    val nameValuePairs: Map<String, String>? = null
)
