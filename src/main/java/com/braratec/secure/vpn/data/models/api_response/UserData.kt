/*
 * User account and subscription state parsed by Gson from the JSON keys named in
 * @field:SerializedName. Dates stay as raw strings, and every field is nullable, so callers must
 * handle absent values.
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

data class UserData(
    @field:SerializedName("subscription_end_action")
    val subscriptionEndAction: String?,

    @field:SerializedName("expire_in_days")
    val expireInDays: Int?,

    @field:SerializedName("validity_date")
    val validityDate: String?,

    @field:SerializedName("expired_at")
    val expiredAt: String?,

    @field:SerializedName("user_name")
    val userName: String?,

    @field:SerializedName("user_password")
    val userPassword: String?,

    @field:SerializedName("is_user_expired")
    val isUserExpired: Boolean?
)
