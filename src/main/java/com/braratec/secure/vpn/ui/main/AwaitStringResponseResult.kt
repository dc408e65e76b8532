/*
 * Suspends on a Fuel request and returns its request, response and result decoded by the given
 * deserializer.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

suspend fun <T : Any> awaitStringResponseResult(
    request: Request,
    deserializable: Deserializable<T>
) = request.awaitResponseResult(deserializable)
