/*
 * Enumerates the quick access screen's dialog kinds: a disconnection alert, payment and
 * premium-server alerts, and NONE.
 */
package com.braratec.secure.vpn.ui.screens

enum class DialogBoxTypeQuickAccessScreen {
    VPN_DISCONNECTION_ALERT,
    ASK_FOR_PAYMENT_ALERT,
    PREMIUM_SERVER_SELECTED,
    NONE
}
