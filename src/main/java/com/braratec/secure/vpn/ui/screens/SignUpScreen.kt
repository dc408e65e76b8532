/*
 * Runs the sign-up step: it collects an e-mail and a password typed twice, checks them locally,
 * and passes valid input to the view model's sign-up call, or starts the Google flow instead.
 * Results come back through the view model's navigateTo flow, which the launched effect collects
 * and maps to the purchase, OTP or dashboard screen. The shared signUpPageErrorMessage is cleared
 * on entry, set by a failed check and cleared again when a sign-up call is made. The scaffold gets
 * the view model's progress flag as collected state.
 */
package com.braratec.secure.vpn.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthError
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
import com.braratec.secure.vpn.ui.screens.destinations.OtpVerificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PurchasePageScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignInScreenDestination
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@RootNavGraph
@Destination
@Composable
fun SignUpScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // Read here because the click lambdas below run outside composition, where a CompositionLocal
    // cannot be read.
    val context = LocalContext.current

    // Back is always intercepted and goes to sign-in, so it does not return to whatever screen was
    // below this one.
    BackHandler(true) {
        navigator.navigate(SignInScreenDestination)
    }
    // Keyed on Unit, so it starts once each time the screen enters composition. It is cancelled
    // when the screen leaves, which ends the collect loop below.
    LaunchedEffect(Unit) {
        // Clears an error left over from an earlier visit before anything is shown.
        viewModel.signUpPageErrorMessage = ""
        viewModel.navigateTo.collect {
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            // Values not listed here are ignored. A forced payment ("purchase_page") opens the
            // purchase page.
            when (it) {
                "purchase_page" -> navigator.navigate(PurchasePageScreenDestination("SignUpScreen"))
                "otp_verification" -> navigator.navigate(OtpVerificationScreenDestination("sign_up"))
                "dashboard" -> navigator.navigate(DashboardScreenDestination)
            }
        }
    }
    // These values persist across recompositions. They start empty again whenever the screen
    // re-enters composition.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val retypePassword = remember { mutableStateOf("") }
    KloxAuthScaffold(
        language,
        LocalStrings.current.createYourKloxVpnID,
        LocalStrings.current.createYourKloxVpnIDSubtitle,
        viewModel.showProgressBar.collectAsState(),
    ) {
        KloxTextField(
            value = email.value,
            onValueChange = {
                email.value = it
            },
            label = "E-Mail",
            placeholder = "Enter E-Mail",
            keyboardType = KeyboardType.Email,
        )
        KloxTextField(
            value = password.value,
            onValueChange = {
                password.value = it
            },
            label = "Password",
            placeholder = "Enter Password",
            isPassword =true,
            keyboardType = KeyboardType.Password,
        )
        KloxTextField(
            value = retypePassword.value,
            onValueChange = {
                retypePassword.value = it
            },
            label = "Retype Password",
            placeholder = "Enter Password again",
            isPassword =true,
            keyboardType = KeyboardType.Password,
        )
        KloxAuthError(viewModel.signUpPageErrorMessage)

        Spacer(modifier = Modifier.height(2.dp))

        KloxButton(
            text = "Sign Up",
            onClick = {
                viewModel.signUpPageErrorMessage = when {
                    email.value.isEmpty() -> "Please enter E-Mail properly"
                    password.value.isEmpty() -> "Please enter Password properly"
                    retypePassword.value.isEmpty() -> "Please enter Password again properly"
                    password.value != retypePassword.value -> "Your entered Password didn't match with Retype password"
                    else -> {
                        viewModel.tryToSignUp(context, email.value, password.value)
                        ""
                    }
                }
            }
        )

        // Leads to the same screen as the back handler.
        KloxAuthPrompt(
            "Already have an account?",
            LocalStrings.current.signIn,
            onClick = {
                navigator.navigate(SignInScreenDestination)
            },
        )


        Spacer(modifier = Modifier.height(2.dp))

        KloxOrDivider()

        // This path skips the local field checks and sends only the context and the "signUp"
        // string.
        KloxGoogleButton(
            text = "Sign Up With Google",
            onClick = {
                viewModel.googleSignUp(context, "signUp")
            }
        )

    }
}
