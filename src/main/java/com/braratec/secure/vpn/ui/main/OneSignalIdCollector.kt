package com.braratec.secure.vpn.ui.main

import kotlinx.coroutines.flow.FlowCollector

// Re-reports the push subscription id to the backend whenever it changes.
class OneSignalIdCollector(private val viewModel: MainViewModel) : FlowCollector<String> {
    /**
     * Fires on every emitted id, repeats included; no change check is made here.
     */
    override suspend fun emit(value: String) {
        com.braratec.secure.vpn.data.util.Log.i(viewModel.TAG, "OneSignal ID changed to $value — re-sending login")
        viewModel.reportPushSubscriptionIdWithRetries(value)
    }
}
