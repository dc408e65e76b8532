/*
 * Declares the argument-free dashboard destination. Its Content resolves three dependencies from
 * the scope's container and passes them, with the navigator third in order, to DashboardScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import com.braratec.secure.vpn.ui.screens.DashboardScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object DashboardScreenDestination : DirectionDestination {

    operator fun invoke(): Direction = this

    override val baseRoute = "dashboard_screen"

    /**
     * With no navigation arguments, the full route is just the base route string.
     */
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependenciesContainer = buildDependencies()
        DashboardScreen(
            dependenciesContainer.require(),
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require()
        )
    }
}
