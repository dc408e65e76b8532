package com.braratec.secure.vpn.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/**
 * Scrolls the list once so the active group is centered.
 */
private suspend fun centerOnActiveGroup(
    activeGroupIndex: Int,
    listState: LazyListState,
    centeredOnActive: MutableState<Boolean>
) {
    if (!centeredOnActive.value) {
        // A negative index leaves the flag unset, so a later call can still center.
        if (activeGroupIndex >= 0) {
            centeredOnActive.value = true
            listState.centerItem(activeGroupIndex)
        }
    }
}
