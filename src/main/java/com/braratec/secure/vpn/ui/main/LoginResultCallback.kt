/*
 * Turns a Boolean login callback into a coroutine result: the first call resumes it, and later
 * calls or cancellation are ignored.
 */
package com.braratec.secure.vpn.ui.main

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class LoginResultCallback(private val continuation: CancellableContinuation<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        if (continuation.isActive) {
            continuation.resume(value)
        }
    }
}
