/*
 * Exposes the speed test web-view screen as a fixed-route navigation destination whose content
 * receives the host's view model, the navigator and the localized strings.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import androidx.compose.runtime.Composable
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.SpeedTestScreenWebView
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

public object SpeedTestScreenWebViewDestination : DirectionDestination {
  /**
   * The navigation graph finds this screen by this route string, so it must stay distinct from
   * every other destination's route.
   */
  override val baseRoute: String = "speed_test_screen_web_view"

  override val route: String = baseRoute

  @Composable
  override fun DestinationScope<Unit>.Content() {
    val dependencies = buildDependencies()
    // The view model is taken from the host's dependencies rather than created here, so this
    // screen shares its state with that provider.
    SpeedTestScreenWebView(
        viewModel = dependencies.require<MainViewModel>(),
        navigator = destinationsNavigator,
        language = dependencies.require<Lyricist<I18nString>>()
    )
  }

  public operator fun invoke(): Direction = this
}
