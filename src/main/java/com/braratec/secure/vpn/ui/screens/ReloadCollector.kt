package com.braratec.secure.vpn.ui.screens

import androidx.compose.runtime.MutableState
import com.braratec.secure.vpn.ui.main.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * While a reload is pending and the base URL has not been checked yet, hides the
 * progress bar on any non-zero status and reloads the server list once on status 10.
 */
private class ReloadCollector<T>(
    private val viewModel: MainViewModel,
    private val baseUrlChecked: MutableState<Boolean>,
    private val reloadRequested: MutableState<Boolean>
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        if (!baseUrlChecked.value) {
            if (reloadRequested.value) {
                if (value != 0) {
                    viewModel.hideProgressBar()
                }
                if (value == 10) {
                    // Set before reloading so later emissions are ignored and the list reloads
                    // only once; status 10 has already hidden the progress bar above.
                    baseUrlChecked.value = true
                    viewModel.reloadServerList()
                }
            }
        }
    }
}
