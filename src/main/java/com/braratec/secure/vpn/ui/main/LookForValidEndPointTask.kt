/*
 * Probes candidate hosts in parallel for one whose ping path answers with the model's random ID.
 * One lazy coroutine is built per endpoint, then all are started together and awaited. Each probe
 * adds its request to the shared list, so a winning probe can pass every open request to the model
 * for cancelling. Once all probes end, the status flow's value shows whether any probe won.
 */
package com.braratec.secure.vpn.ui.main

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Returns once every probe has ended; outcomes reach only the model. When no host answered, the
 * search ends as failed with status 10, so whoever waits on the status goes on.
 */
suspend fun CoroutineScope.lookForValidEndPointTask(
    endpoints: List<String>,
    model: MainViewModel,
    requests: MutableList<Request>
) {
    val deferreds = endpoints.map { endpoint ->
        async (start = CoroutineStart.LAZY){
            try {
                // Both connect and read time out after 3000 ms, so a silent host ends its probe
                // within a few seconds.
                val request = ("$endpoint${model.pingPath}").httpGet()
                    .timeout(3000)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .timeoutRead(3000)

                requests.add(request)
                // Proper error handling using fuel:
                val (_, response, result) = withContext(Dispatchers.IO) {    // moves to a thread pool designed for I/O operations
                    request.awaitResponseResult(StringDeserializer(Charsets.UTF_8))
                }

                when (result) {
                    is Result.Success -> {
                        // A 200 alone is not enough: the body must contain the random ID, so a
                        // host that returns some other page does not count.
                        if (response.statusCode == 200 && result.value.contains(model.randomID)) {
                            Log.d(model.TAG, "SplashViewModel: Success $endpoint")
                            model.dataStore.updateTempBaseUrl(endpoint)
                            model.updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXED)
                            model._baseurlFixingStatus.emit(10)
                            model.cancelAllRequests(requests)

                        }
                    }
                    is Result.Failure -> {
                        Log.d(model.TAG, "SplashViewModel: Failed $endpoint")
                    }
                }

            } catch (e: Exception) {
                // TimeoutCancellationException is a subclass of CancellationException, so it must
                // be matched first to be logged rather than rethrown; any other cancellation is
                // rethrown so the coroutine stays cancelled.
                when (e) {
                    is TimeoutCancellationException -> Log.d(model.TAG, "SplashViewModel: Request to $endpoint timed out")
                    is CancellationException -> throw e
                    else -> Log.d(model.TAG, "SplashViewModel: Error for $endpoint: ${e.message}")
                }
            }
        }
    }
    deferreds.forEach { it.start() }
    deferreds.awaitAll()
    // Within this search only a winning probe sets the value to 10, so any other value means no
    // host answered.
    if (model._baseurlFixingStatus.value != 10) {
        model.updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXING_FAILED)
        model._baseurlFixingStatus.emit(10)
    }
}
