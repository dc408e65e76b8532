/*
 * Orders last-connected server entries newest first, because compareValues gets its arguments
 * swapped so a larger connectionTimestamp sorts earlier.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.LastConnectedServerInfo

class LastConnectedServerComparator : Comparator<LastConnectedServerInfo> {
    override fun compare(first: LastConnectedServerInfo, second: LastConnectedServerInfo): Int {
        return compareValues(second.connectionTimestamp, first.connectionTimestamp)
    }
}
