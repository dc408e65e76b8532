/*
 * Records a server connection's id, timestamp and server details; each defaults to null.
 */
package com.braratec.secure.vpn.data.models

import com.braratec.secure.vpn.data.models.api_response.ServerInformation

data class LastConnectedServerInfo(
    val id: Int?=null,
    val connectionTimestamp: Long?=null,
    val serverInfo: ServerInformation?=null
)
