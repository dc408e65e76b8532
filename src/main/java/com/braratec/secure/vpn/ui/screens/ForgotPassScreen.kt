/*
 * Shows a password-reset form that takes an e-mail address, rejects an empty one and otherwise
 * asks the view model to send a one-time code. When the view model's navigation flow emits
 * "otp_verification", the screen moves to the OTP screen in forgot-password mode. Both the back
 * press and the sign-in prompt lead to the sign-in screen. Error text lives in the view model and
 * is reset when the screen starts.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.Lyricist

import com.braratec.secure.vpn.ui.composables.klox.KloxAuthError
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthPrompt
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxButton
import com.braratec.secure.vpn.ui.composables.klox.KloxTextField
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.OtpVerificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignInScreenDestination
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@RootNavGraph
@Destination
@Composable
fun ForgotPassScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // Back always goes to sign-in rather than popping the stack.
    BackHandler(enabled = true) {
        navigator.navigate(SignInScreenDestination)
    }

    // Keyed on Unit, so it runs once per entry into composition; the collect call suspends until
    // the screen leaves composition.
    LaunchedEffect(Unit) {
        // Clears any error left from an earlier visit.
        viewModel.forgotPasswordPageErrorMessage = ""
        viewModel.navigateTo.collect {
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            // Any other value, including the "none" reset above, is ignored.
            if (it == "otp_verification") {
                // The "forgot_pass" argument tells the OTP screen which flow it serves.
                navigator.navigate(OtpVerificationScreenDestination("forgot_pass"))
            }
        }
    }

    // A plain remember keeps the typed address across recompositions but not across configuration
    // changes.
    val email = remember { mutableStateOf("") }

    KloxAuthScaffold(
        lyricist = language,
        title = LocalStrings.current.resetYourPassword,
        subtitle = LocalStrings.current.resetYourPasswordDescription,
        progressBarState = viewModel.showProgressBar.collectAsState(),
    ) {
        KloxTextField(
            value = email.value,
            onValueChange = { email.value = it },
            leadingIcon = Icons.Filled.Email,
            label = "E-Mail",
            placeholder = "Enter your E-Mail address",
            keyboardType = KeyboardType.Email,
        )
        KloxAuthError(message = viewModel.forgotPasswordPageErrorMessage)
        Spacer(modifier = Modifier.height(2.dp))
        // Only emptiness is checked, so an address of spaces is still sent.
        KloxButton(LocalStrings.current.submit, onClick = {
            if (email.value.isEmpty()) {
                viewModel.forgotPasswordPageErrorMessage = "Please enter your E-Mail address"
            } else {
                viewModel.requestForgotPasswordOtp(email.value)
            }
        })
        KloxAuthPrompt("Remembered it?", LocalStrings.current.signIn, onClick = {
            navigator.navigate(SignInScreenDestination)
        })
    }
}
