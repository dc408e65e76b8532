package com.braratec.secure.vpn.data.models

/**
 * Wraps data that is handed out only once through [getContent]; [oldContent] always returns it.
 * */
class Event<out R>(private val data: R) {
    var hasEventBeenHandled = false
        private set

    val oldContent: R
        get() = data

    /**
     * A null return means already handled, unless R itself is nullable.
     */
    fun getContent(): R? {
        if (!hasEventBeenHandled) {
            hasEventBeenHandled = true
            return data
        }
        return null
    }
}
