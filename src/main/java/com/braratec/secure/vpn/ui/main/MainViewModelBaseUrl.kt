package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.util.Log

suspend fun MainViewModel.checkBaseUrlChange(_randomID: String) {
    // Progress goes to 0 at the start and to 10 once a base URL is settled: here on success,
    // otherwise when the search of the fallback hosts ends.
    _baseurlFixingStatus.emit(0)
    val apiBaseUrl = dataStore.getBaseUrl()
    Log.d(TAG, "SplashViewModel: Start-> $apiBaseUrl")
    val result = makeRequestWithTimeout(apiBaseUrl)
    // Keeps the current base URL only if the response echoes the random id; otherwise a
    // replacement search starts.
    if (result.contains(_randomID)) {
        Log.d(TAG, "SplashViewModel: Result: $result")
        dataStore.updateTempBaseUrl(apiBaseUrl)
        _baseurlFixingStatus.emit(10)
        updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXED)
    } else {
        Log.d(TAG, "SplashViewModel: We need to fix base URL -> $result")
        updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXING_ON_PROCESS)
        searchForNewBaseUrl()
    }
}
