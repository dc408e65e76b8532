package com.braratec.secure.vpn.data.models

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Represents user authorization state event that gets triggered when unauthorized response is encountered.
 * */
object AuthStateEvent {
    /**Whether the current authorize state is unauthorized.*/
    val isUnAuthorized: MutableSharedFlow<Boolean> = MutableSharedFlow()

    /**
     * Updates current authorization state.
     * If true, then unauthorized event is triggered.
     * */
    fun updateAuthState(isUnauthorized: Boolean): Job = CoroutineScope(Dispatchers.Main).launch {
        // The flow has no replay or buffer. emit waits for current collectors, and with none the
        // value is dropped, so a signal sent before anyone collects is lost.
        isUnAuthorized.emit(value = isUnauthorized)
    }

    /**
     * User needs to log out immediately.
     * */
    fun logOut() {
        // This only signals; it clears nothing itself.
        updateAuthState(isUnauthorized = true)
    }
}
