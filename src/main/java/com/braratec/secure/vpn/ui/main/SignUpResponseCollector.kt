/*
 * Logs the user info of each sign-up response, stores the response in the view model and sets the
 * premium-server lock from it.
 */
package com.braratec.secure.vpn.ui.main

import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.util.Log
import kotlinx.coroutines.flow.FlowCollector

class SignUpResponseCollector(private val viewModel: MainViewModel) : FlowCollector<SignUpResponseData?> {
    override suspend fun emit(value: SignUpResponseData?) {
        Log.i(viewModel.TAG, "User Profile Details -> ${Gson().toJson(value?.userInfo)}")
        viewModel.signUpResponseData = value
        // Locks when userType is 3 or the user is expired; a null response unlocks.
        if (value?.userType == 3 || value?.userInfo?.isUserExpired == true) {
            viewModel.lockPremiumServer = true
        } else {
            viewModel.lockPremiumServer = false
        }
    }
}
