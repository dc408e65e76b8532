/*
 * Names the three dashboard bottom-navigation destinations as string constants.
 */
package com.braratec.secure.vpn.ui.screens

class DashboardBottomNav {
    companion object {
        const val HOME = "Home"
        const val QUICK_ACCESS = "Quick Access"
        const val SPLIT_TUNNEL = "Split Tunnel"
    }
}
