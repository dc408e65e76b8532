/*
 * Writes each emitted sign-up response to the view model; a null emission is stored too, replacing
 * any earlier response.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData

import kotlinx.coroutines.flow.FlowCollector

class SignUpCollector(private val model: VpnServiceViewModel) :
    FlowCollector<SignUpResponseData?> {
    override suspend fun emit(value: SignUpResponseData?) {
        model.signUpResponseData = value
    }

}
