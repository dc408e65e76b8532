/*
 * Fetches the public IP from ping.php on the temp base URL and passes a successful body to
 * applyPingResponse. A failure is only logged and leaves the stored IP values unchanged.
 */
package com.braratec.secure.vpn.ui.main

import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun MainViewModel.updateWhatIsMyIp(_delay: Long? = null) {

    if (_delay != null) delay(_delay)

    val baseURl = dataStore.getTempBaseUrl()

    // The current time in milliseconds is appended as nocache, so each call has a distinct URL.
    val fuelCall = baseURl
        .plus("ping.php?nocache=")
        .plus(System.currentTimeMillis())
        .httpGet()
        .useHttpCache(false)
        .header(FuelBaseConfig.cacheControlHeaders)
        .header("Content-Type" to "application/json")

    //Get Data From Server
    fuelCall.responseString { _, _, result ->
        when (result) {
            is Result.Failure -> {
                val ex = result.getException()
                Log.d(TAG, ex.message ?: "")
            }
            is Result.Success -> {
                // applyPingResponse suspends, so it is launched from this plain callback, and the
                // raw body is logged without waiting for it.
                viewModelScope.launch {
                    applyPingResponse(result.get())
                }

                Log.d(TAG, result.get())
            }
        }
    }

}
