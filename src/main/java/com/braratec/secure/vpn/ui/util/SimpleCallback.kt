/*
 * Single-method interface for handing a value of type T back.
 */
package com.braratec.secure.vpn.ui.util

interface SimpleCallback<T> {
    fun callback(data: T)
}
