package com.braratec.secure.vpn.ui.util.timer

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * One tick of a countdown: tick seconds gone of total. The default is a countdown that is over.
 */
data class TimerState(val tick: Int = 0, val total: Int = 0) {
    /** Seconds left. */
    fun toInt(): Int = total - tick
}

/**
 * Counts total seconds, one tick a second: map gets 0, 1, ... total, and the flow ends after
 * total.
 */
fun initTimer(total: Int, map: (Int) -> TimerState): Flow<TimerState> = flow {
    for (tick in 0..total) {
        emit(map(tick))
        if (tick < total) delay(1000)
    }
}
