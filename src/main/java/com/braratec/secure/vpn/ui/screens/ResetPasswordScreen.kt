/*
 * A password-reset screen that takes a new password twice, checks it locally and passes it to
 * MainViewModel.resetPassword. The two entries live in remembered Compose state, while the error
 * text and the progress bar state are read from the view model, so whatever the view model sets
 * shows up here on recomposition. A LaunchedEffect started on first composition clears the old
 * error and then watches navigateTo. It moves to the splash screen only when the value
 * "splash_screen_page" arrives.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.dp

import com.braratec.secure.vpn.ui.i18n.LocalStrings

@com.ramcosta.composedestinations.annotation.RootNavGraph
@androidx.compose.runtime.Composable
fun ResetPasswordScreen(
    viewModel: com.braratec.secure.vpn.ui.main.MainViewModel,
    navigator: com.ramcosta.composedestinations.navigation.DestinationsNavigator,
    language: cafe.adriel.lyricist.Lyricist<com.braratec.secure.vpn.ui.i18n.I18nString>
) {
    androidx.activity.compose.BackHandler(true) {
        // Back presses are swallowed on this screen
    }
    // Keyed on Unit, so the effect starts once when the screen enters composition. collect
    // suspends for as long as the screen stays composed, and the effect is cancelled when the
    // screen leaves.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Clears an error left over from an earlier visit before the form is shown.
        viewModel.resetPasswordPageErrorMessage = ""
        viewModel.navigateTo.collect {
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            // Writing "none" above makes the flow emit "none" again, and that value falls through
            // to the empty else branch.
            when (it) {
                "splash_screen_page" -> navigator.navigate(com.braratec.secure.vpn.ui.screens.destinations.SplashScreenDestination)
                else -> {}
            }
        }
    }
    // remember keeps both texts across recompositions only, not across a configuration change.
    val newPasswordText = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
    val reEnterNewPasswordText = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }

    com.braratec.secure.vpn.ui.composables.klox.KloxAuthScaffold(
        lyricist = language,
        title = LocalStrings.current.resetYourPassword,
        subtitle = "Choose a new password for your account",
        progressBarState = viewModel.showProgressBar.collectAsState(),
        content = {
            com.braratec.secure.vpn.ui.composables.klox.KloxTextField(
                value = newPasswordText.value,
                onValueChange = {
                    newPasswordText.value = it
                },
                label = "Password",
                placeholder = "Enter password",
                required = true,
                keyboardType = androidx.compose.ui.text.input.KeyboardType.Password
            )
            com.braratec.secure.vpn.ui.composables.klox.KloxTextField(
                value = reEnterNewPasswordText.value,
                onValueChange = {
                    reEnterNewPasswordText.value = it
                },
                label = "Retype Password",
                placeholder = "Enter password again",
                required = true,
                keyboardType = androidx.compose.ui.text.input.KeyboardType.Password
            )

            com.braratec.secure.vpn.ui.composables.klox.KloxAuthError(message = viewModel.resetPasswordPageErrorMessage)

            androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.height(2.dp))

            com.braratec.secure.vpn.ui.composables.klox.KloxButton(
                text = LocalStrings.current.submit,
                onClick = {
                    viewModel.resetPasswordPageErrorMessage =
                        when {
                            // The empty check runs first so two blank fields are not accepted as a
                            // match. With "abc" and "abd" it falls through to the mismatch
                            // message. With "abc" and "" the mismatch branch catches it.
                            newPasswordText.value.isEmpty() -> "Please enter a password"
                            newPasswordText.value != reEnterNewPasswordText.value -> "Password didn't match"
                            else -> {
                                // The error text is cleared to "" after the request is sent. Any
                                // navigation arrives only through the collector above.
                                viewModel.resetPassword(password = newPasswordText.value)
                                ""
                            }
                        }
                }
            )
        }
    )
}
