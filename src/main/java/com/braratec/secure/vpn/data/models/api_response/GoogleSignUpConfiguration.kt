package com.braratec.secure.vpn.data.models.api_response

/**
 * Gson-mapped `google_signup_config` of the sign-up reply. Nothing in the app reads its keys yet.
 */
class GoogleSignUpConfiguration
