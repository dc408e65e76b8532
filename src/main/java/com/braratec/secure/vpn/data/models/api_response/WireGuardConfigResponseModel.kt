/*
 * Gson reply holding a numeric code, a message and a data payload kept as one string.
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

data class WireGuardConfigResponseModel(

	@field:SerializedName("code")
	val code: Int?,

	@field:SerializedName("data")
	val data: String?,

	@field:SerializedName("message")
	val message: String?
)
