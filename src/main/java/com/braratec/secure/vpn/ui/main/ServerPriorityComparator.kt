/*
 * Orders servers by ascending priority. compareValues puts a null server or null priority before
 * any non-null priority.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.api_response.ServerInformation

class ServerPriorityComparator : Comparator<ServerInformation?> {
    override fun compare(o1: ServerInformation?, o2: ServerInformation?): Int =
        compareValues(
            o1?.priority,
            o2?.priority
        )
}
