/*
 * Renders the sign-in form and sends its input to MainViewModel, which handles login and Google
 * sign-in. Once per composition entry, a LaunchedEffect clears any old error and then watches
 * viewModel.navigateTo. When that value becomes "dashboard" or "purchase_page", the screen moves
 * to that destination and resets the flow so the target is used once. Validation errors and the
 * login call both go through fields on the view model that this screen reads back to show the
 * message. The back gesture closes the whole activity rather than leaving the screen.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthError
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthLink
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthPrompt
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxButton
import com.braratec.secure.vpn.ui.composables.klox.KloxGoogleButton
import com.braratec.secure.vpn.ui.composables.klox.KloxOrDivider
import com.braratec.secure.vpn.ui.composables.klox.KloxTextField
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ForgotPassScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PurchasePageScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignUpScreenDestination
import com.braratec.secure.vpn.ui.util.findActivity
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@Destination()
@RootNavGraph
@Composable
fun SignInScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>
) {
    val context = LocalContext.current

    val controller = LocalSoftwareKeyboardController.current
    // Handling is always enabled, so back never pops to an earlier destination from here; it
    // finishes the hosting activity and leaves the app.
    BackHandler(true) {
        context.findActivity().finish()
    }

    // Keyed on Unit, this runs once each time the screen enters composition. The collect call
    // never returns on its own, so the coroutine lives until the screen leaves composition and is
    // cancelled.
    LaunchedEffect(Unit) {
        // The error is cleared before collecting starts, so a message from an earlier visit does
        // not show on a fresh entry.
        viewModel.signInPageErrorMessage = ""

        // A forced payment opens the purchase page, otherwise the dashboard; any other value is
        // ignored.
        viewModel.navigateTo.collect { navTo ->
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            when (navTo) {
                "dashboard" -> {
                    navigator.navigate(DashboardScreenDestination)
                }
                "purchase_page" -> {
                    // The screen's own name is passed to the purchase page as its argument.
                    navigator.navigate(PurchasePageScreenDestination("SignInScreen"))
                }
                else -> {
                }
            }
        }
    }

    // The fields are prefilled from the stored credential pair, with first as the email or
    // username and second as the password. When the pair is null, both fields start empty. Edits
    // survive recomposition but not leaving the screen.
    var email by remember {
        mutableStateOf(viewModel.loggedUserCredentials?.first ?: "")
    }
    var password by remember {
        mutableStateOf(viewModel.loggedUserCredentials?.second ?: "")
    }

    KloxAuthScaffold(
        lyricist = language,
        title = LocalStrings.current.login,
        subtitle = "Sign in to your Klox account",
        progressBarState = viewModel.showProgressBar.collectAsState(),
        progressCancelable = viewModel.progressBarCancelable,
    ) {
        KloxTextField(
            value = email,
            onValueChange = { email = it },
            label = "E-Mail/Username",
            placeholder = "Enter E-Mail/Username",
            trailingIcon = Icons.Filled.Person,
            keyboardType = KeyboardType.Email,
        )

        KloxTextField(
            value = password,
            onValueChange = { password = it },
            label = "Password",
            placeholder = "Enter Password",
            trailingIcon = Icons.Filled.Key,
            isPassword = true,
            keyboardType = KeyboardType.Password,
        )

        // The end alignment places the forgot-password link at the right edge under the fields.
        Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.End) {
            KloxAuthLink(
                text = LocalStrings.current.forgotYourPassword,
                onClick = remember(navigator) { { navigator.navigate(ForgotPassScreenDestination) } },
            )
        }
        KloxAuthError(message = viewModel.signInPageErrorMessage)
        Spacer(modifier = Modifier.height(2.dp))

        KloxButton(
            text = LocalStrings.current.login,
            onClick = remember(controller, viewModel) {
                {
                    controller?.hide()
                    // Only empty strings are rejected; whitespace passes. For example, email "a"
                    // and password "" sets the message and skips the login call.
                    if (email.isEmpty() || password.isEmpty()) {
                        viewModel.signInPageErrorMessage =
                            "Please enter User name and Password Properly"
                    } else {
                        // On success, the result comes back through navigateTo, which the effect
                        // above collects.
                        viewModel.tryToLogin(email, password, false, true)
                    }
                }
            },
        )

        KloxAuthPrompt(
            prompt = "New User?",
            linkText = "Sign Up Now",
            onClick = remember(navigator) { { navigator.navigate(SignUpScreenDestination) } },
        )

        Spacer(modifier = Modifier.height(2.dp))
        KloxOrDivider()

        KloxGoogleButton(
            text = "Log In With Google",
            onClick = remember(controller, viewModel, context) {
                {
                    controller?.hide()
                    // The keyboard is hidden first, then sign-in starts with the current context
                    // and "signIn" as the redirect source.
                    viewModel.googleSignUp(context = context, redirectFrom = "signIn")
                }
            },
        )
    }
}
