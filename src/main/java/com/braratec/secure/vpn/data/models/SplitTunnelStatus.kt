/*
 * Three split-tunnel modes: everything through the VPN, only the selected packages, or everything
 * except them.
 */
package com.braratec.secure.vpn.data.models

enum class SplitTunnelStatus {
    ALL_UNDER_VPN,
    SELECTED_UNDER_VPN,
    SELECTED_NOT_UNDER_VPN
}
