package com.braratec.secure.vpn.data.vpn

import com.braratec.secure.vpn.data.models.VpnProtocol

/** One engine behind ConnectionController. */
interface VpnProtocolAdapter {
    val protocol: VpnProtocol

    /** Hands the start to the engine; false when it refuses to start. */
    suspend fun start(req: VpnStartRequest): Boolean

    suspend fun stop()
}
