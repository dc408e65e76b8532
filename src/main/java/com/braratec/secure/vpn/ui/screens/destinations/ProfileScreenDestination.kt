/*
 * Registers the profile screen as a destination without arguments, whose route is the same as its
 * base route. Content takes MainViewModel, VpnServiceViewModel and Lyricist from the dependency
 * container and passes them, with the navigator, to ProfileScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.ProfileScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object ProfileScreenDestination : DirectionDestination {

    operator fun invoke(): Direction = this

    override val baseRoute = "profile_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        val dependencies = buildDependencies()
        val vm = dependencies.require<MainViewModel>()
        // This destination also needs VpnServiceViewModel in the dependency container, which the
        // other destinations do not.
        val svm = dependencies.require<VpnServiceViewModel>()
        val navigator = destinationsNavigator
        val lyricist = dependencies.require<Lyricist<I18nString>>()
        ProfileScreen(vm, svm, navigator, lyricist)
    }
}
