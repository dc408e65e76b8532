/*
 * Exposes the sign-up screen as a fixed-route navigation destination, handing it the shared view
 * model, the destinations navigator and the localized string provider.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.SignUpScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

public object SignUpScreenDestination : DirectionDestination {
  override val baseRoute: String = "sign_up_screen"

  /**
   * With no arguments there is nothing to append, so route and baseRoute are the same string.
   */
  override val route: String = baseRoute

  @Composable
  override fun DestinationScope<Unit>.Content() {
    val dependencies = buildDependencies()
    SignUpScreen(
        viewModel = dependencies.require<MainViewModel>(),
        navigator = destinationsNavigator,
        language = dependencies.require<Lyricist<I18nString>>()
    )
  }

  /**
   * Makes SignUpScreenDestination() usable as a Direction.
   */
  public operator fun invoke(): Direction = this
}
