/*
 * Declares the argument-free notification destination. It renders NotificationScreen with the
 * navigator placed between two dependencies resolved from the scope's container.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import com.braratec.secure.vpn.ui.screens.NotificationScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object NotificationScreenDestination : DirectionDestination {

    operator fun invoke(): Direction = this

    override val baseRoute = "notification_screen"

    /**
     * Route and base route match because this destination carries no arguments, so navigating to
     * it needs only the fixed notification_screen string.
     */
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependenciesContainer = buildDependencies()
        NotificationScreen(
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require()
        )
    }
}
