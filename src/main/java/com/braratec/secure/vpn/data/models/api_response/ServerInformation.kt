/*
 * Describes one server record parsed from a JSON response by Gson, which matches each field to the
 * key named in its @SerializedName annotation, so the Kotlin property names can differ from the
 * keys.
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is absent or null in the JSON simply leaves null.
 * Callers must handle that. The is_* flags and the other numbers arrive as Int, and lat/lng as
 * strings that callers must parse. The Any? fields keep whatever generic structure Gson builds for
 * that JSON value.
 */
data class ServerInformation(
    @SerializedName("config")
    val config: String?,
    @SerializedName("connection_type")
    val connectionType: Int?,
    @SerializedName("countryCode")
    val countryCode: String?,
    @SerializedName("countryShortCode")
    val countryShortCode: String?,
    @SerializedName("countryName")
    val countryName: String?,
    @SerializedName("group_name")
    val groupName: String?,
    @SerializedName("ip")
    val ip: String?,
    @SerializedName("ip_config")
    val ipConfig: Any?,
    @SerializedName("ip_id")
    val ipId: Int?,
    @SerializedName("is_adblocker")
    val isAdblocker: Int?,
    @SerializedName("is_fast_server")
    val isFastServer: Int?,
    @SerializedName("is_free")
    val isFree: Int?,
    @SerializedName("is_gaming")
    val isGaming: Int?,
    @SerializedName("is_online_stream")
    val isOnlineStream: Int?,
    @SerializedName("lat")
    val lat: String?,
    @SerializedName("lng")
    val lng: String?,
    @SerializedName("network")
    val network: Int?,
    @SerializedName("note")
    val note: Any?,
    @SerializedName("platform")
    val platform: String?,
    @SerializedName("priority")
    val priority: Int?,
    @SerializedName("server_city")
    val serverCity: String?,
    @SerializedName("server_name")
    val serverName: String?,
    @SerializedName("site")
    val site: Any?,
    @SerializedName("ssl_ip")
    val sslIp: Any?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("typeTxt")
    val typeTxt: String?,
    @SerializedName("vpn_server_id")
    val vpnServerId: Int?
)
