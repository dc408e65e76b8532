/*
 * Pins the order the two server comparators produce: ascending priority with a missing priority
 * first, and newest last-connected time first with a missing time last.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class ServerComparatorsTest {

    /**
     * With null, the template yields {"priority":null}, so the object is built the way a parsed
     * response with no priority would be.
     */
    private fun server(priority: Int?) =
        Gson().fromJson("""{"priority":$priority}""", ServerInformation::class.java)

    @Test
    fun serversSortByPriorityWithUnknownFirst() {
        val sorted = listOf(server(5), server(null), server(1)).sortedWith(ServerPriorityComparator())
        assertEquals(listOf(null, 1, 5), sorted.map { it.priority })
    }

    @Test
    fun lastConnectedSortsNewestFirst() {
        val sorted = listOf(LastConnectedServerInfo(1, 100L), LastConnectedServerInfo(2, 300L),
            LastConnectedServerInfo(3, null)).sortedWith(LastConnectedServerComparator())
        assertEquals(listOf(2, 1, 3), sorted.map { it.id })
    }
}
