/*
 * True only for NetworkStatus.CONNECTED; every other status gives false.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.NetworkStatus

fun NetworkStatus.isNetworkConnected(): Boolean {
    return this == NetworkStatus.CONNECTED
}
