/*
 * Turns each emitted start failure into a text toast shown through the view model.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.MessageTypes
import com.braratec.secure.vpn.data.vpn.ConnectionController

import kotlinx.coroutines.flow.FlowCollector

class FailureToastCollector(private val model: VpnServiceViewModel) : FlowCollector<ConnectionController.StartFailure> {
    override suspend fun emit(value: ConnectionController.StartFailure) {
        // asUserMessage is called inside with(model), so it resolves in the view model's scope.
        model.displayToast(MessageTypes.Text(with(model) { value.asUserMessage() }))
    }

}
