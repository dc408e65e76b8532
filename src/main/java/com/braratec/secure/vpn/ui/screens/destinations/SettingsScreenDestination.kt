/*
 * Exposes the settings screen as an argument-free navigation destination whose content pulls the
 * shared view model and string provider from the host's dependency container.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.SettingsScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

public object SettingsScreenDestination : DirectionDestination {
  override val baseRoute: String = "settings_screen"

  /**
   * With no arguments to append, the route equals the base route.
   */
  override val route: String = baseRoute

  @Composable
  override fun DestinationScope<Unit>.Content() {
    val dependencies = buildDependencies()
    SettingsScreen(
        viewModel = dependencies.require<MainViewModel>(),
        navigator = destinationsNavigator,
        language = dependencies.require<Lyricist<I18nString>>()
    )
  }

  /**
   * Calling SettingsScreenDestination() yields this object as the Direction to navigate to.
   */
  public operator fun invoke(): Direction = this
}
