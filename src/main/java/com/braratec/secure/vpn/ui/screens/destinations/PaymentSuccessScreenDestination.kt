/*
 * Registers the payment success screen as a destination without arguments, whose route is the same
 * as its base route. Content takes MainViewModel and Lyricist from the dependency container and
 * passes them, with the navigator, to PaymentSuccessScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.PaymentSuccessScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object PaymentSuccessScreenDestination : DirectionDestination {

    /**
     * The object serves as its own Direction because it has no arguments to fill into the route.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "payment_success_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependencies = buildDependencies()
        val vm = dependencies.require<MainViewModel>()
        val navigator = destinationsNavigator
        val lyricist = dependencies.require<Lyricist<I18nString>>()
        PaymentSuccessScreen(vm, navigator, lyricist)
    }
}
