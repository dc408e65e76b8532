/*
 * Price plan parsed by Gson from sign-up JSON. Each @field:SerializedName key maps to a camelCase
 * property, and any key absent from the JSON leaves its nullable property null.
 */
package com.braratec.secure.vpn.data.models.api_response

import com.google.gson.annotations.SerializedName

data class SignUpResponsePricePlan(

	@field:SerializedName("discount_amount")
	val discountAmount: Double?,

	@field:SerializedName("discount_type")
	val discountType: Int?,

	@field:SerializedName("id")
	val id: Int?,

	@field:SerializedName("no_of_days")
	val noOfDays: Int?,

	@field:SerializedName("plan_name")
	val planName: String?,

	@field:SerializedName("price")
	val price: Double?,

	@field:SerializedName("rate_plan_id")
	val ratePlanId: Int?
)
