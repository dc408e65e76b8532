/*
 * Recovers from a failed OTP timer flow by emitting a fresh default TimerState into the view
 * model's timer stream.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.ui.util.timer.TimerState
import kotlinx.coroutines.flow.FlowCollector

class OtpTimerCatchHandler(private val model: MainViewModel) {

    suspend operator fun invoke(collector: FlowCollector<TimerState>, e: Throwable) {
        model._otpTimer.emit(TimerState())
    }
}
