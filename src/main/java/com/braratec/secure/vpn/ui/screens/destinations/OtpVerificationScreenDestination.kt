/*
 * Registers the OTP verification screen as a navigation destination that carries one mandatory
 * string argument, redirectFrom, in its route path. Callers build a Direction through invoke,
 * which appends the value to the base route. When the screen is reached, argsFrom rebuilds NavArgs
 * from a Bundle or a SavedStateHandle. Content then takes MainViewModel and Lyricist from the
 * dependency container and passes them, with the navigator and the argument, to
 * OtpVerificationScreen.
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
import com.braratec.secure.vpn.ui.screens.OtpVerificationScreen
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.navigation.require
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction

object OtpVerificationScreenDestination : TypedDestination<OtpVerificationScreenDestination.NavArgs> {

    /**
     * Delegates to the string overload, so typed and plain callers produce the same route.
     */
    override fun invoke(navArgs: NavArgs): Direction = invoke(navArgs.redirectFrom)

    operator fun invoke(redirectFrom: String): Direction {
        // The value goes through serializeValue before being added after a slash, so the resulting
        // path lines up with the {redirectFrom} segment of route.
        return Direction(
            baseRoute + "/" + DestinationsStringNavType.serializeValue("redirectFrom", redirectFrom)
        )
    }

    override val baseRoute = "otp_verification_screen"

    /**
     * The placeholder name must match the key used in arguments, invoke and both argsFrom methods,
     * or the argument cannot be found.
     */
    override val route = "$baseRoute/{redirectFrom}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("redirectFrom") {
                type = DestinationsStringNavType
            }
        )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        val dependencies = buildDependencies()
        // Destructures the single component of NavArgs.
        val (redirectFrom) = navArgs
        val vm = dependencies.require<MainViewModel>()
        val navigator = destinationsNavigator
        val lyricist = dependencies.require<Lyricist<I18nString>>()
        OtpVerificationScreen(vm, navigator, lyricist, redirectFrom)
    }

    /**
     * A missing argument throws instead of falling back to a default, because the screen has no
     * meaningful value without it.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            DestinationsStringNavType.safeGet(bundle, "redirectFrom")
                ?: throw RuntimeException("'redirectFrom' argument is mandatory, but was not present!")
        )
    }

    /**
     * Applies the same mandatory rule when arguments are read from saved state instead of a
     * Bundle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            DestinationsStringNavType.get(savedStateHandle, "redirectFrom")
                ?: throw RuntimeException("'redirectFrom' argument is mandatory, but was not present!")
        )
    }

    data class NavArgs(
        val redirectFrom: String
    )
}
