/*
 * Payment store settings read by Gson: a store id, a password and a sandbox flag, each null when
 * its key is absent.
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

data class SslCommerzConfiguration(

	@field:SerializedName("store_id")
	val storeId: String?,

	@field:SerializedName("store_password")
	val storePassword: String?,

	@field:SerializedName("is_sandbox")
	val isSandbox: Boolean?
)
