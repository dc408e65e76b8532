/*
 * Stores each emitted ping status in the view model; a null emission clears the previous one.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.util.PingHelper

import kotlinx.coroutines.flow.FlowCollector

class PingStatusCollector(private val model: VpnServiceViewModel) :
    FlowCollector<PingHelper.PingStatus?> {
    override suspend fun emit(value: PingHelper.PingStatus?) {
        model.pingStatus = value
    }

}
