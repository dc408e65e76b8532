/*
 * Builds one I18nString value from fixed texts, most of them plain strings, plus two styled
 * entries built with Compose's buildAnnotatedString. The resend_code entry is a fixed annotated
 * text. The resend_code_after entry is a function that puts its argument inside a sentence, so
 * callers pass the current count each time they draw it.
 */
package com.braratec.secure.vpn.ui.i18n

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.braratec.secure.vpn.ui.theme.KloxFont

val BanglaString = I18nString(
    createYourKloxVpnID = "Create your KloxVPN Account",
    createYourKloxVpnIDSubtitle = "Enter a valid E-Mail address to create your account. We'll send a verification code to your E-Mail to complete the process.\n\nAlready have an Account?",
    signIn = "Sign In",
    forgotYourPassword = "Forgot Your Password?",
    login = "Log In",
    resetYourPassword = "Reset Your Password",
    resetYourPasswordDescription = "Submit your registered email to find you easily. Back to",
    submit = "Submit",
    permission_required_message = "You have to allow us to send you notification. Notification permission required to run Vpn Service in background properly",
    permission_required = "Permission Required",
    proceed = "Proceed",
    exit_application = "Exit Application",
    confirm_verification = "Confirm Verification",
    confirm_verification_msg = "We have sent code to your email\nPlease check spam too.",
    resend_code = buildAnnotatedString {
        append("Didn't receive code? ")
        // Only the Resend Code phrase gets the SemiBold weight and the KloxFont.text family; the
        // lead-in before it keeps the surrounding style.
        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, fontFamily = KloxFont.text)) {
            append("Resend Code")
        }
    },
    resend_code_after = {
        buildAnnotatedString {
            append("Resend Code after ")
            withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, fontFamily = KloxFont.text)) {
                // The argument goes through toString, so 30 renders as Resend Code after 30
                // seconds, with only the 30 styled.
                append(it.toString())
            }
            append(" seconds")
        }
    },
    ignoreBatteryOptimizationPermissionRequestTitle = "Ignore battery optimization?",
    ignoreBatteryOptimizationPermissionRequestDescription = "Allow the app to stay connected in the background? this may consume more battery power.",
    cancel = "Cancel",

)
