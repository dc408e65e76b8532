/*
 * Implements Tunnel with a fixed name and does nothing on state changes.
 */
package com.braratec.secure.vpn.data.util

import com.braratec.secure.vpn.wireguard_tunnel.android.backend.Tunnel

class WireguardTunnel : Tunnel {
    override fun getName(): String = "AcmeTunnel"

    override fun onStateChange(newState: Tunnel.State) {

    }
}
