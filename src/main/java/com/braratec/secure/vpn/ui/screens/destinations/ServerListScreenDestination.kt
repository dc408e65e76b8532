/*
 * Registers the server list screen as a navigation destination without arguments. Its Content
 * resolves the main and VPN service view models and the localized strings from the dependency
 * container and passes them, with the navigator, to ServerListScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.ServerListScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object ServerListScreenDestination : DirectionDestination {
  override val route: String = "server_list_screen"
  override val baseRoute: String = route

  /**
   * Callers get the object itself as the Direction, so the route is always the constant
   * server_list_screen.
   */
  operator fun invoke(): Direction = this

  @Composable
  override fun DestinationScope<Unit>.Content() {
    val dependencyContainer = buildDependencies()
    ServerListScreen(
      viewModel =
          dependencyContainer.require<MainViewModel>(),
      viewModelVpnService =
          dependencyContainer.require<VpnServiceViewModel>(),
      navigator = destinationsNavigator,
      language = dependencyContainer.require<Lyricist<I18nString>>()
      )
  }
}
