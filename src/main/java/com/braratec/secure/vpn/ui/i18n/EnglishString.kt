/*
 * Fills one I18nString with fixed texts, mostly plain strings, plus two annotated entries built
 * with Compose's buildAnnotatedString. The resend_code entry is built once when this value is
 * created. The resend_code_after entry is a lambda, so each call builds a new annotated string
 * around the number passed in, which lets a countdown redraw it with the current value.
 */
package com.braratec.secure.vpn.ui.i18n

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.braratec.secure.vpn.ui.theme.KloxFont

val EnglishString = I18nString(
    createYourKloxVpnID = "Create your KloxVPN Account",
    createYourKloxVpnIDSubtitle = "Enter a valid E-Mail address to create your account. We'll send a verification code to your E-Mail to complete the process.\n\nAlready have an Account?",
    signIn = "Sign In",
    forgotYourPassword = "Forgot Your Password?",
    login = "Log In",
    resetYourPassword = "Reset Your Password",
    resetYourPasswordDescription = "Enter your registered email address, and we\u2019ll send you instructions to reset your password",
    submit = "Submit",
    permission_required_message = "You have to allow us to send you notification. Notification permission required to run Vpn Service in background properly",
    permission_required = "Permission Required",
    proceed = "Proceed",
    exit_application = "Exit Application",
    confirm_verification = "Confirm Verification",
    confirm_verification_msg = "We have sent code to your email\nPlease check spam too.",
    resend_code = buildAnnotatedString {
        append("Didn't receive code? ")
        // SemiBold weight and the KloxFont.text family apply only to the appended Resend Code
        // text; the lead-in keeps the inherited style.
        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, fontFamily = KloxFont.text)) {
            append("Resend Code")
        }
    },
    resend_code_after = {
        buildAnnotatedString {
            append("Resend Code after ")
            withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, fontFamily = KloxFont.text)) {
                // Whatever is passed is written with toString, so 15 gives Resend Code after 15
                // seconds, with only 15 in the bold span.
                append(it.toString())
            }
            append(" seconds")
        }
    },
    ignoreBatteryOptimizationPermissionRequestTitle = "Ignore battery optimization?",
    ignoreBatteryOptimizationPermissionRequestDescription = "Allow the app to stay connected in the background? this may consume more battery power.",
    cancel = "Cancel",

)
