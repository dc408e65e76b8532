/*
 * Exposes the sign-in screen as an argument-free navigation destination, rendered with
 * dependencies supplied by the navigation host.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.SignInScreen
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

public object SignInScreenDestination : DirectionDestination {
  override val baseRoute: String = "sign_in_screen"

  override val route: String = baseRoute

  @Composable
  override fun DestinationScope<Unit>.Content() {
    // Dependencies are gathered on each composition, and each require below fails if the host
    // registered no value of that type.
    val dependencies = buildDependencies()
    SignInScreen(
        viewModel = dependencies.require<MainViewModel>(),
        navigator = destinationsNavigator,
        language = dependencies.require<Lyricist<I18nString>>()
    )
  }

  /**
   * Returns itself, so there are no arguments to build.
   */
  public operator fun invoke(): Direction = this
}
