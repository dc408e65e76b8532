/*
 * Gson maps JSON keys directly onto these snake_case property names.
 */
package com.braratec.secure.vpn.data.models.api_response

data class SignUpResponseServerCategory(
	val category_name: String?,
	val country_code: String?,
	val priority: Int?,
	val server_list: List<ServerInformation>
)
