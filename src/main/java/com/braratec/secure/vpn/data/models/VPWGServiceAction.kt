/*
 * Four service commands: start, stop, restart by stopping then starting, or only download the
 * configuration.
 */
package com.braratec.secure.vpn.data.models

enum class VPWGServiceAction {
    START_VPN,
    STOP_VPN,
    STOP_THEN_START_VPN,
    DOWNLOAD_CONFIG_ONLY
}
