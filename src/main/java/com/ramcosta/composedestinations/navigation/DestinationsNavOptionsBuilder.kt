/*
 * Wraps a Jetpack NavOptionsBuilder so navigation options are set through the library's own Route
 * type. Each property reads or writes the wrapped builder directly, so every change lands in the
 * NavOptions that builder later produces.
 */
package com.ramcosta.composedestinations.navigation

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import com.ramcosta.composedestinations.spec.Route

/**
 * A helper class for building [NavOptions] instances in a type safe way.
 */
class DestinationsNavOptionsBuilder internal constructor(
    private val jetpackBuilder: NavOptionsBuilder
) {
    var launchSingleTop: Boolean
        get() = jetpackBuilder.launchSingleTop
        set(value) {
            jetpackBuilder.launchSingleTop = value
        }

    var restoreState: Boolean
        get() = jetpackBuilder.restoreState
        set(value) {
            jetpackBuilder.restoreState = value
        }

    val popUpToRoute: String?
        get() = jetpackBuilder.popUpToRoute

    /**
     * Only the route string of the given Route reaches the wrapped builder, and the pop-up-to
     * block is forwarded to it unchanged.
     */
    fun popUpTo(route: Route, popUpToBuilder: PopUpToBuilder.() -> Unit = {}) {
        jetpackBuilder.popUpTo(route.route, popUpToBuilder)
    }
}
