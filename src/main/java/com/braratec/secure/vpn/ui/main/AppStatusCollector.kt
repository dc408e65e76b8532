/*
 * Mirrors each app status from a flow into the view model; a null status also overwrites the
 * previous one.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import kotlinx.coroutines.flow.FlowCollector

class AppStatusCollector(private val viewModel: MainViewModel) : FlowCollector<AppCurrentStatus?> {
    override suspend fun emit(value: AppCurrentStatus?) {
        viewModel.applicationCurrentStatus = value
    }
}
