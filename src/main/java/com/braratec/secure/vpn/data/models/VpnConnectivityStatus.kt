/*
 * Six states a VPN connection can report, from initiation through progress to connected, error or
 * stopped.
 */
package com.braratec.secure.vpn.data.models

enum class VpnConnectivityStatus {
    INITIATED,
    STARTED,
    STOPPED,
    CONNECTION_ON_PROGRESS,
    CONNECTION_ERROR,
    CONNECTED
}
