/*
 * Registers the quick access screen as a navigation destination without arguments. Content builds
 * the dependency container and hands QuickAccessScreen the main and VPN service view models, the
 * navigator and the localized strings, which it resolves by type.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.QuickAccessScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object QuickAccessScreenDestination : DirectionDestination {
  override val route: String = "quick_access_screen"
  override val baseRoute: String = route

  /**
   * With no arguments the route needs no encoding, so the object serves directly as its own
   * Direction.
   */
  operator fun invoke(): Direction = this

  @Composable
  override fun DestinationScope<Unit>.Content() {
    val dependencyContainer = buildDependencies()
    QuickAccessScreen(
      viewModel =
          dependencyContainer.require<MainViewModel>(),
      viewModelVpnService =
          dependencyContainer.require<VpnServiceViewModel>(),
      navigator = destinationsNavigator,
      language = dependencyContainer.require<Lyricist<I18nString>>()
      )
  }
}
