/*
 * Orders installed application entries by name with compareValues, which places a null name before
 * any other.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.InstalledApplicationInfo

class InstalledApplicationInfoNameComparator : Comparator<InstalledApplicationInfo> {
    override fun compare(first: InstalledApplicationInfo, second: InstalledApplicationInfo): Int {
        return compareValues(first.name, second.name)
    }
}
