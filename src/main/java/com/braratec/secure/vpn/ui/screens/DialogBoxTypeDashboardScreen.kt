/*
 * Enumerates the dashboard screen's dialog kinds: permission prompts, VPN alerts, payment and
 * premium-server alerts, a no-internet alert, plus NONE.
 */
package com.braratec.secure.vpn.ui.screens

enum class DialogBoxTypeDashboardScreen {
    PERMISSION_FOR_NOTIFICATION,
    PERMISSION_FOR_BATTERY_OPTIMIZATION,
    PERMISSION_FOR_LOGOUT,
    NONE,
    VPN_DISCONNECTION_ALERT,
    VPN_DISABLE_ALERT,
    ASK_FOR_PAYMENT_ALERT,
    PREMIUM_SERVER_SELECTED,
    NOT_CONNECTED_TO_INTERNET_ALERT
}
