/*
 * Pings one base URL and describes the outcome as a string: the body on success, the error message
 * on failure, or a timeout notice if the whole call outlasts the configured limit.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

suspend fun MainViewModel.makeRequestWithTimeoutTask(currentBaseUrl: String): String {
    // withTimeoutOrNull yields null instead of throwing when the limit passes, and the same limit
    // also caps connect and read.
    val result = withTimeoutOrNull(FuelBaseConfig.baseUrlTimeoutMillis.toLong()) {
        val request = ("$currentBaseUrl${pingPath}").httpGet()
            .header(FuelBaseConfig.cacheControlHeaders)
            .timeout(FuelBaseConfig.baseUrlTimeoutMillis)
            .timeoutRead(FuelBaseConfig.baseUrlTimeoutMillis)

        val (_, _, result) = withContext(Dispatchers.IO) {
            request.awaitResponseResult(StringDeserializer(Charsets.UTF_8))
        }

        when (result) {
            is Result.Success -> "Success: ${result.value}"
            is Result.Failure -> "An error occurred: ${result.error.message}"
        }
    }

    return result ?: "Request timed out after ${FuelBaseConfig.baseUrlTimeoutMillis} ms"
}
