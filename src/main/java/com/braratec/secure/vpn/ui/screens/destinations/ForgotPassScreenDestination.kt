/*
 * Declares the argument-free forgot-password destination. Its Content gives ForgotPassScreen two
 * container-resolved dependencies around the navigator.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import com.braratec.secure.vpn.ui.screens.ForgotPassScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object ForgotPassScreenDestination : DirectionDestination {

    operator fun invoke(): Direction = this

    override val baseRoute = "forgot_pass_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Each require() call looks up the container value whose type matches the ForgotPassScreen
        // parameter at that position, so the argument order follows that screen's signature.
        val dependenciesContainer = buildDependencies()
        ForgotPassScreen(
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require()
        )
    }
}
