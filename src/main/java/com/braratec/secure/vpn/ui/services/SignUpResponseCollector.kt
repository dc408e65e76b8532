/*
 * Copies each SignUpResponseData a flow emits into the VpnService's signupResponse property.
 */
package com.braratec.secure.vpn.ui.services

import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import kotlinx.coroutines.flow.FlowCollector

internal class SignUpResponseCollector(private val service: VpnService) :
    FlowCollector<SignUpResponseData?> {
    override suspend fun emit(value: SignUpResponseData?) {
        // Null is stored too, so a null emission replaces any earlier response.
        service.signupResponse = value
    }
}
