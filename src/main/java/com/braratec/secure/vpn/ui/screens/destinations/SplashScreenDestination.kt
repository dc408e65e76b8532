/*
 * Registers the splash screen as a navigation destination with no arguments, so its route is just
 * the fixed base route. Its content hands the dependencies resolved from the container, together
 * with the navigator, to SplashScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import com.braratec.secure.vpn.ui.screens.SplashScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object SplashScreenDestination : DirectionDestination {

    /**
     * Returns the object itself as the Direction, because a route without arguments needs no
     * building.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "splash_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependenciesContainer = buildDependencies()
        // View models and lyricist are resolved from the destination's dependency container
        SplashScreen(
            dependenciesContainer.require(),
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require()
        )
    }
}
