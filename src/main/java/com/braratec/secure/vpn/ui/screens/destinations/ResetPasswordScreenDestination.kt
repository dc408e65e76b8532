/*
 * Registers the reset password screen as a navigation destination without arguments, passing
 * ResetPasswordScreen the main view model, the navigator and the localized strings. Unlike the
 * other argument-free screens here, it needs no VPN service view model.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.ResetPasswordScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object ResetPasswordScreenDestination : DirectionDestination {
  override val route: String = "reset_password_screen"
  override val baseRoute: String = route

  /**
   * Navigating here uses the fixed route string, since the object is itself the Direction.
   */
  operator fun invoke(): Direction = this

  @Composable
  override fun DestinationScope<Unit>.Content() {
    val dependencyContainer = buildDependencies()
    ResetPasswordScreen(
      viewModel =
          dependencyContainer.require<MainViewModel>(),
      navigator = destinationsNavigator,
      language = dependencyContainer.require<Lyricist<I18nString>>()
      )
  }
}
