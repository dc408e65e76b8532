/*
 * Two-state flag telling whether a network connection is present.
 */
package com.braratec.secure.vpn.data.models

enum class NetworkStatus {
    CONNECTED,
    NOT_CONNECTED
}
