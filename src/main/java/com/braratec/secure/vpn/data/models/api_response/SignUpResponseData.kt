/*
 * Holds the payload of a sign-up reply, which Gson fills from JSON: links, nested config objects,
 * banner, price-plan and server lists, status codes and the user's details. Each property maps to
 * a snake_case key through @SerializedName, so renaming a Kotlin property leaves the JSON format
 * unchanged. Every property is nullable, so callers must handle null for any value.
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

/**
 * Types must match the JSON the server sends: show_full_screen is read as a String while
 * show_banner is a Boolean, and restricted_apps is one String rather than a list. A mismatch makes
 * Gson fail the parse.
 */
data class SignUpResponseData(
    @SerializedName("restricted_apps")
        val restrictedApps: String?,

    @SerializedName("purchase_page_description")
        val purchasePageDescription: String?,

    @SerializedName("sslcommerz_config")
        val sslCommerzConfig: SslCommerzConfiguration?,

    @SerializedName("speed_test_webview_url")
        val speedTestWebViewUrl: String?,

    @SerializedName("privacy_policy_url")
        val privacyPolicyUrl: String?,

    @SerializedName("refund_policy_url")
        val refundPolicyUrl: String?,

    @SerializedName("terms_and_condition_url")
        val termsAndConditionUrl: String?,

    @SerializedName("disclaimer_url")
        val disclaimerUrl: String?,

    @SerializedName("google_signup_config")
        val googleSignupConfig: GoogleSignUpConfiguration?,

    @SerializedName("account_id")
        val accountId: String?,

    @SerializedName("banner_data")
        val bannerData: List<SignUpResponseBannerData>?,

    @SerializedName("message")
        val message: String?,

    @SerializedName("price_plan")
        val pricePlan: List<SignUpResponsePricePlan>?,

    @SerializedName("response_code")
        val responseCode: Int?,

    /**
     * Sign-Up user's server information
     */
    @SerializedName("servers")
        val servers: List<ServerInformation>?,

    @SerializedName("show_banner")
        val showBanner: Boolean?,

    @SerializedName("show_full_screen")
        val showFullScreen: String?,

    @SerializedName("user_status")
        val userStatus: Int?,

    @SerializedName("user_type")
        val userType: Int?,

    /**
     * Sign-Up user's extra information
     */
    @SerializedName("user_info")
        val userInfo: UserData?
)
