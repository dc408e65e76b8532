/*
 * Stores each ping statistics value from a flow in the view model, and a null value overwrites
 * earlier statistics.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.util.PingHelper
import kotlinx.coroutines.flow.FlowCollector

class PingStatisticsCollector(private val viewModel: MainViewModel) : FlowCollector<PingHelper.PingStatistics?> {
    override suspend fun emit(value: PingHelper.PingStatistics?) {
        viewModel.pingStatistics = value
    }
}
