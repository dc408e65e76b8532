/*
 * Forwards each TimerState it receives into the view model's OTP timer stream, unchanged.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.ui.util.timer.TimerState
import kotlinx.coroutines.flow.FlowCollector

class OtpTimerCollector(private val model: MainViewModel) : FlowCollector<TimerState> {

    override suspend fun emit(value: TimerState) {
        model._otpTimer.emit(value)
    }
}
