/*
 * Every field is nullable and defaults to null, except is_read, which defaults to false.
 */
package com.braratec.secure.vpn.data.models

data class SingleNotification(
    val title: String? = null,
    val description: String? = null,
    val image_url: String? = null,
    val url: String? = null,
    val encodedData: String? = null,
    val is_read: Boolean? = false,
    val timestamp: Long? = null
)
