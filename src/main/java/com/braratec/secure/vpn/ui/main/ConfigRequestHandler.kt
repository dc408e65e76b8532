/*
 * Bridges a Fuel response callback to a suspended coroutine by resuming the waiting continuation
 * with the request's string result or its error.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ConfigRequestHandler(private val continuation: CancellableContinuation<Result<String, FuelError>>) : (Request, Response, Result<String, FuelError>) -> Unit
{
    override fun invoke(request: Request, response: Response, result: Result<String, FuelError>) {
        // Resume only while the continuation is still active, so a wait that was already cancelled
        // is not resumed.
        if (continuation.isActive)
            continuation.resume(result)
    }
}
