/*
 * Key function that returns null for every item it is given.
 */
package com.braratec.secure.vpn.ui.screens

object NoItemKey : Function1<Any, Void?> {
    override fun invoke(item: Any): Void? = null
}
