/*
 * Holds four string constants: refuse login, or allow login with the VPN disabled, with a
 * skippable payment dialog on a free server, or with a forced payment page.
 */
package com.braratec.secure.vpn.data.models

/**
 * Represents possible actions when a subscription is expired.
 */
class SubscriptionExpiredAction {
    companion object {
        const val DISABLE_LOGIN = "disable_login"
        const val VPN_DISABLE = "allow_login_but_vpn_disable"
        const val ASK_FOR_PAYMENT = "allow_login_with_free_server_payment_dialog_with_skip_option"
        const val FORCE_PAYMENT_PAGE = "allow_login_and_force_payment_page"
    }
}
