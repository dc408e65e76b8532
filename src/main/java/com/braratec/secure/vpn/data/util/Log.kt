package com.braratec.secure.vpn.data.util

/**
 * The app's logging entry point: the data and ui layers log through it, and it hands each line to
 * Android's log.
 */
object Log {
    fun d(tag: String, msg: String) = android.util.Log.d(tag, msg)
    fun i(tag: String, msg: String) = android.util.Log.i(tag, msg)
    fun w(tag: String, msg: String) = android.util.Log.w(tag, msg)
    fun e(tag: String, msg: String) = android.util.Log.e(tag, msg)
}
