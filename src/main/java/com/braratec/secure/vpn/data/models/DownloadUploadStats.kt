package com.braratec.secure.vpn.data.models

/**
 * Represents the current server's download and upload speed.
 * */
data class DownloadUploadStats(
    val downloadedBytes: Long?,
    val uploadedBytes: Long?
)
