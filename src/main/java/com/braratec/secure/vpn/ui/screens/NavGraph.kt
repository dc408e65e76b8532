/*
 * Describes one navigation graph for the Compose Destinations library: its route, start route,
 * screen destinations and nested graphs, plus a route-keyed lookup of its destinations.
 */
package com.braratec.secure.vpn.ui.screens

import com.braratec.secure.vpn.ui.screens.destinations.TypedDestination
import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route

data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<TypedDestination<*>>,
    override val nestedNavGraphs: List<NavGraph> = emptyList()
) : NavGraphSpec {
    /**
     * Built once per instance from destinations; if two destinations share a route, the later one
     * wins.
     */
    override val destinationsByRoute: Map<String, TypedDestination<*>> = destinations.associateBy { it.route }
}
