/*
 * Base view model holding state that screens observe: each mutable flow has a read-only view, and
 * the progress-cancelable flag is Compose state. Toasts travel over a shared flow that drops
 * instead of waiting. checkConnectivityAndRun runs one of two callbacks depending on
 * isConnected(), which subclasses may override.
 */
package com.braratec.secure.vpn.ui.base

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braratec.secure.vpn.data.models.MessageTypes
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    val _showProgressBar = MutableStateFlow(false)
    val showProgressBar = _showProgressBar.asStateFlow()
    /**
     * Being Compose state, a composable that reads this recomposes when it changes.
     */
    var progressBarCancelable by mutableStateOf(false)

    /**
     * Starts true and stays true until a subclass sets it.
     */
    val _unauthorized = MutableStateFlow(true)
    val unauthorized = _unauthorized.asStateFlow()

    /**
     * With replay 0, a collector only gets messages sent after it subscribes. DROP_OLDEST means
     * emit never suspends. With a slow collector and 8 messages pending, a ninth pushes out the
     * oldest.
     */
    val _toastMessage = MutableSharedFlow<MessageTypes>(
        replay = 0, extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val toastMessage = _toastMessage.asSharedFlow()

    /**
     * A StateFlow skips a value equal to the current one, so setting the same route twice in a row
     * emits it once.
     */
    val _navigateTo = MutableStateFlow("none")
    val navigateTo = _navigateTo.asStateFlow()

    val _vpnCurrentConnectionStatus = MutableStateFlow(VpnConnectivityStatus.STOPPED)
    val vpnCurrentConnectionStatus = _vpnCurrentConnectionStatus.asStateFlow()

    /**
     * Whether the device is online, for [checkConnectivityAndRun]. A view model that watches the
     * network overrides it.
     */
    protected open fun isConnected(): Boolean = true

    fun checkConnectivityAndRun(
        byPassConnectionCheck: Boolean = false, ifFailed: (() -> Unit)? = null,
        ifSuccess: (() -> Unit)
    ) {
        // Offline, ifFailed runs instead of ifSuccess unless the check is bypassed.
        if (byPassConnectionCheck || isConnected()) {
            ifSuccess.invoke()
        } else {
            ifFailed?.invoke()
        }
    }

    /**
     * The launched Job is cancelled along with viewModelScope when the view model is cleared.
     */
    fun displayToast(message: MessageTypes) = viewModelScope.launch {
        _toastMessage.emit(message)
    }
}
