/*
 * Registers the about-us screen as an argument-free navigation destination. Its Content builds the
 * scope's dependency container and hands two resolved values, with the navigator between them, to
 * AboutUsScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import com.braratec.secure.vpn.ui.screens.AboutUsScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object AboutUsScreenDestination : DirectionDestination {

    /**
     * Returning the object itself lets callers write AboutUsScreenDestination() wherever a
     * Direction is expected.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "about_us_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependenciesContainer = buildDependencies()
        AboutUsScreen(
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require()
        )
    }
}
