/*
 * Names any typed destination as one type, whatever its argument type.
 */
package com.braratec.secure.vpn.ui.screens.destinations

typealias Destination = TypedDestination<*>
