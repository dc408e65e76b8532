/*
 * Defines a web view destination that carries three string arguments, title, url and from, as path
 * segments. Callers build a Direction through invoke, which serializes each value into the route.
 * When the screen is reached, argsFrom reads the values back from a Bundle or a SavedStateHandle
 * into NavArgs. Content then destructures NavArgs and passes the values, two resolved dependencies
 * and the navigator to WebViewScreen. The segment order in invoke, route and arguments must stay
 * the same.
 */
package com.braratec.secure.vpn.ui.screens.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.braratec.secure.vpn.ui.screens.WebViewScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object WebViewScreenDestination : TypedDestination<WebViewScreenDestination.NavArgs> {

    /**
     * Delegates to the three-string overload, so both ways of navigating produce the same route.
     */
    override fun invoke(navArgs: NavArgs): Direction =
        invoke(navArgs.title, navArgs.url, navArgs.from)

    operator fun invoke(
        title: String,
        url: String,
        from: String
    ): Direction {
        // Each value goes through the same string nav type that argsFrom uses to read it back. The
        // segments must follow the {title}/{url}/{from} order of the route.
        return Direction(
            baseRoute +
                    "/" + DestinationsStringNavType.serializeValue("title", title) +
                    "/" + DestinationsStringNavType.serializeValue("url", url) +
                    "/" + DestinationsStringNavType.serializeValue("from", from)
        )
    }

    override val baseRoute = "web_view_screen"

    override val route = "$baseRoute/{title}/{url}/{from}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("title") { type = DestinationsStringNavType },
            navArgument("url") { type = DestinationsStringNavType },
            navArgument("from") { type = DestinationsStringNavType }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependenciesContainer = buildDependencies()
        // Destructuring is positional, so it follows the order in which NavArgs declares its
        // fields: title, url, then from.
        val (title, url, from) = navArgs
        WebViewScreen(
            dependenciesContainer.require(),
            destinationsNavigator,
            dependenciesContainer.require(),
            title,
            url,
            from
        )
    }

    /**
     * A missing argument throws instead of falling back to a default, because all three NavArgs
     * fields are non-null.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            title = DestinationsStringNavType.safeGet(bundle, "title")
                ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
            url = DestinationsStringNavType.safeGet(bundle, "url")
                ?: throw RuntimeException("'url' argument is mandatory, but was not present!"),
            from = DestinationsStringNavType.safeGet(bundle, "from")
                ?: throw RuntimeException("'from' argument is mandatory, but was not present!")
        )
    }

    /**
     * Follows the same contract as the Bundle overload, but reads the values from a
     * SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            title = DestinationsStringNavType.get(savedStateHandle, "title")
                ?: throw RuntimeException("'title' argument is mandatory, but was not present!"),
            url = DestinationsStringNavType.get(savedStateHandle, "url")
                ?: throw RuntimeException("'url' argument is mandatory, but was not present!"),
            from = DestinationsStringNavType.get(savedStateHandle, "from")
                ?: throw RuntimeException("'from' argument is mandatory, but was not present!")
        )
    }

    data class NavArgs(
        val title: String,
        val url: String,
        val from: String
    )
}
