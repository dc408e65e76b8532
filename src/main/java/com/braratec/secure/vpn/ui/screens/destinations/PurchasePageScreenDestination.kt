/*
 * Declares the navigation destination for the purchase page, which takes one mandatory string
 * argument named from. Callers build a Direction through invoke, and the navigation host matches
 * it against the route template. NavArgs are read back from a Bundle or a SavedStateHandle, and
 * Content passes the argument with the resolved dependencies into PurchasePageScreen.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.PurchasePageScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object PurchasePageScreenDestination : TypedDestination<PurchasePageScreenDestination.NavArgs> {
  /**
   * The {from} placeholder uses the same key as the arguments list and both argsFrom methods, so
   * all of them must be renamed together.
   */
  override val route: String = "purchase_page_screen/{from}"
  override val baseRoute: String = "purchase_page_screen"

  override fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.from)

  /**
   * Builds the concrete route by appending a slash and the serialized argument to baseRoute; for
   * example, from set to home gives purchase_page_screen/ followed by the serialized form of home.
   */
  operator fun invoke(from: String): Direction {
    val codedArgs = buildList<String> {
      add("/")
      add(DestinationsStringNavType.serializeValue("from",
          from))
    }.joinToString(prefix = "", separator = "", postfix = "")
    return Direction("${baseRoute}$codedArgs")
  }

  override val arguments: List<NamedNavArgument>
    get() = listOf(
      navArgument("from") {
        type = DestinationsStringNavType
      }
    )

  @Composable
  override fun DestinationScope<NavArgs>.Content() {
    val from = navArgs.from
    // require resolves the view model and Lyricist by type.
    val dependencyContainer = buildDependencies()
    PurchasePageScreen(
      mainViewModel =
          dependencyContainer.require<MainViewModel>(),
      destinationsNavigator = destinationsNavigator,
      lyricist = dependencyContainer.require<Lyricist<I18nString>>(),
      from = from
      )
  }

  /**
   * Both argsFrom overloads throw a RuntimeException when the key is absent, because from has no
   * default value.
   */
  override fun argsFrom(bundle: Bundle?): NavArgs {
    return NavArgs(
      from = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.safeGet(bundle,
          key = "from") ?: throw RuntimeException("'from' argument is mandatory, but was not present!")
    )
  }

  /**
   * Same rule as the Bundle overload, but reading the value from a SavedStateHandle instead.
   */
  override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
    return NavArgs(
      from = com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType.get(savedStateHandle,
          key = "from") ?: throw RuntimeException("'from' argument is mandatory, but was not present!")
    )
  }

  data class NavArgs(
    val from: String
  )
}
