/*
 * Integer codes naming three user kinds, exposed as compile-time constants.
 */
package com.braratec.secure.vpn.data.models

class LoggedUserType {
    companion object {
        const val PANEL_USER = 1
        const val PREMIUM_USER = 2
        const val FREE_USER = 3
    }
}
