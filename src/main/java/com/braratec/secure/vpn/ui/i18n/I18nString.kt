/*
 * Bundles one locale's UI texts into a single immutable value that screens read their labels from.
 */
package com.braratec.secure.vpn.ui.i18n

import androidx.compose.ui.text.AnnotatedString

/**
 * Most fields are plain strings, but resend_code is styled text and resend_code_after is a
 * function, so each locale builds its countdown text from the remaining seconds, such as 30.
 */
data class I18nString(
    val createYourKloxVpnID: String,
    val createYourKloxVpnIDSubtitle: String,
    val signIn: String,
    val forgotYourPassword: String,
    val login: String,
    val resetYourPassword: String,
    val resetYourPasswordDescription: String,
    val submit: String,
    val permission_required_message:String,
    val permission_required:String,
    val proceed:String,
    val exit_application:String,
    val confirm_verification:String,
    val confirm_verification_msg:String,
    val resend_code: AnnotatedString,
    val resend_code_after: (seconds: Int) -> AnnotatedString,
    val ignoreBatteryOptimizationPermissionRequestTitle: String,
    val ignoreBatteryOptimizationPermissionRequestDescription: String,
    val cancel: String
)
