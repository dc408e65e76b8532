/*
 * Collects a flow of download and upload statistics, storing each emitted value, including null,
 * on the view model.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.DownloadUploadStats
import kotlinx.coroutines.flow.FlowCollector

internal class DownUpStatsCollector(private val viewModel: MainViewModel) :
    FlowCollector<DownloadUploadStats?> {
    override suspend fun emit(value: DownloadUploadStats?) {
        viewModel.downloadUploadStats = value
    }
}
