/*
 * Registers the split tunnel screen as a destination without arguments, whose route equals its
 * base route. Its content builds the dependency container once per composition and passes two
 * resolved dependencies and the navigator to SplitTunnelScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import com.braratec.secure.vpn.ui.screens.SplitTunnelScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object SplitTunnelScreenDestination : DirectionDestination {

    /**
     * Lets callers navigate with SplitTunnelScreenDestination() and pass the object as its own
     * Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "split_tunnel_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependenciesContainer = buildDependencies()
        SplitTunnelScreen(
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require()
        )
    }
}
