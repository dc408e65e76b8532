/*
 * Shows a screen where the user types a four-digit one-time code, can ask for it to be resent once
 * a countdown reaches zero, and submits it to MainViewModel together with redirectFrom. The
 * entered code is held in remembered local state and passed down to KloxOtpInput, which accepts
 * only digits and draws one box per position. Navigation comes from the view model's navigateTo
 * flow, collected in a LaunchedEffect that resets the flow to "none" and then navigates for
 * "password_reset" or "splash_screen_page". The error text shown lives on the view model in
 * otpPageErrorMessage; it is cleared when the screen opens and set or cleared on submit.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.Lyricist

import com.braratec.secure.vpn.ui.composables.klox.KloxAuthError
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxButton
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.ResetPasswordScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplashScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Sets the input filter limit, the number of boxes drawn and the minimum length checked on submit,
 * so changing it changes all three.
 */
private const val OTP_LENGTH = 4

// MARK: - 4-Digit OTP Verification Screen
@RootNavGraph
@Destination
@Composable
fun OtpVerificationScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    lyricist: Lyricist<I18nString>,
    redirectFrom: String
) {
    // An enabled handler with an empty body consumes the system back press, so this screen is left
    // only through the navigateTo branches below.
    BackHandler(true) {} // Swallows the system back press
    
    // UI state for the 4-digit input
    val code = remember { mutableStateOf("") }

    // MARK: - Lifecycle and Navigation
    LaunchedEffect(Unit) {
        // The message is stored on the view model, which can outlive this composable, so an error
        // from an earlier visit is cleared when the screen opens.
        viewModel.otpPageErrorMessage = ""
        
        // collect suspends for as long as the effect is active, so navigation requests are handled
        // until the screen leaves composition.
        viewModel.navigateTo.collect {
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            // The reset above emits "none", which matches neither branch, so collecting it does
            // nothing and causes no second navigation.
            when (it) {
                "password_reset" -> navigator.navigate(ResetPasswordScreenDestination)
                "splash_screen_page" -> navigator.navigate(SplashScreenDestination)
            }
        }
    }

    // collectAsState recomposes this screen on each timer change. For example, at 12 the label
    // reads resend_code_after(12) in text3 and is not clickable.
    val otpTimer = viewModel.otpTimer.collectAsState().value.toInt()

    KloxAuthScaffold(
        lyricist = lyricist,
        title = LocalStrings.current.confirm_verification,
        subtitle = LocalStrings.current.confirm_verification_msg,
        progressBarState = viewModel.showProgressBar.collectAsState()
    ) {

        // MARK: - OTP Input Control
        KloxOtpInput(
            value = code.value,
            onValueChange = { code.value = it }
        )

        // MARK: - Resend Button
        val resendText = if (otpTimer > 0) {
            // Used only while the countdown is above zero. The plain resend label replaces it once
            // the timer reaches zero.
            LocalStrings.current.resend_code_after(otpTimer)
        } else {
            LocalStrings.current.resend_code
        }
        
        Text(
            text = resendText,
            style = MaterialTheme.typography.bodySmall,
            color = if (otpTimer > 0) KloxTokens.colors.text3 else KloxTokens.colors.accent,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = otpTimer == 0) {
                    // Reachable only when otpTimer equals 0. redirectFrom is passed through
                    // unchanged, as it is on submit.
                    viewModel.resendOtpCode(redirectFrom)
                },
            textAlign = TextAlign.Center
        )
        
        // Displays whatever the view model holds, whether it was set by the short-code check below
        // or by the view model itself.
        KloxAuthError(viewModel.otpPageErrorMessage)

        Spacer(modifier = Modifier.height(2.dp))

        // MARK: - Submit Button
        KloxButton(
            text = LocalStrings.current.submit,
            onClick = {
                if (code.value.length < OTP_LENGTH) {
                    // A code of 0 to 3 digits, for example "123", is rejected here without calling
                    // the view model.
                    viewModel.otpPageErrorMessage = "Please enter the 4-digit code"
                } else {
                    viewModel.otpPageErrorMessage = ""
                    // The input filter allows at most OTP_LENGTH digits, so the code sent here is
                    // exactly four digits.
                    viewModel.submitOtpCode(redirectFrom, code.value)
                }
            }
        )
    }
}

/**
 * Custom OTP input composable for 4 digits.
 */
@Composable
private fun KloxOtpInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    val colors = KloxTokens.colors
    // remember keeps the same FocusRequester across recompositions, so requestFocus targets the
    // requester attached to the field.
    val focusRequester = remember { FocusRequester() }
    
    // Auto-focus on first composition
    LaunchedEffect(Unit) {
        // Runs once when the input first enters composition. Effects run after composition, so the
        // focusRequester modifier below is already attached.
        focusRequester.requestFocus()
    }

    // Text field whose decoration draws only the digit boxes; accepts up to 4 digits
    BasicTextField(
        value = value,
        onValueChange = { newValue ->
            if (newValue.length <= OTP_LENGTH && newValue.all { it.isDigit() }) {
                // An edit that would go past four characters or include a non-digit is dropped as
                // a whole rather than trimmed. For example, pasting "12a" or "12345" leaves the
                // value unchanged.
                onValueChange(newValue)
            }
        },
        modifier = modifier
            .focusRequester(focusRequester),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword
        ),
        singleLine = true,
        decorationBox = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // decorationBox never calls its innerTextField, so the field's own text and cursor
                // are not drawn and these boxes are the only visible content. With "12", boxes 0
                // and 1 show digits with a 1.5dp accent border, while boxes 2 and 3 stay empty
                // with a 1dp border.
                repeat(OTP_LENGTH) { index ->
                    val char = value.getOrNull(index)
                    
                    // Individual Digit Box
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(58.dp)
                            .background(colors.surface, RoundedCornerShape(KloxRadius.card))
                            .border(
                                width = if (char != null) 1.5.dp else 1.dp,
                                color = if (char != null) colors.accent else colors.border,
                                shape = RoundedCornerShape(KloxRadius.card)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // getOrNull gives null past the end of the value, so unfilled positions
                        // show empty text inside the fixed 58dp box.
                        Text(
                            text = char?.toString() ?: "",
                            style = MaterialTheme.typography.headlineSmall,
                            color = colors.text1
                        )
                    }
                }
            }
        }
    )
}
