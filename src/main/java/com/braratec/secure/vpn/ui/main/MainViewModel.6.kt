package com.braratec.secure.vpn.ui.main

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.repo.server.IFreeServerRepository
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.ui.base.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MainViewModel @Inject constructor(
    application: Application,
    private val dataStore: AppDataStore,
    private val freeServerRepository: IFreeServerRepository,
    private val notificationRepository: INotificationRepository
): BaseViewModel(
    application,
    dataStore,
    freeServerRepository
) {

    companion object {
        // Delay before each attempt to report the push ID; one attempt per entry.
        private val PUSH_ID_REPORT_DELAYS_MS = listOf(0L, 3_000L, 3_000L, 5_000L, 10_000L, 15_000L, 20_000L)
    }

    private val TAG = MainViewModel::class.java.simpleName

    /**
     * Reports a OneSignal push ID by logging in again with the stored
     * credentials, retrying after each delay until the backend has accepted
     * the ID or there is no active session.
     */
    suspend fun reportPushSubscriptionIdWithRetries(id: String) {
        PUSH_ID_REPORT_DELAYS_MS.forEachIndexed { attempt, delayMs ->
            if (delayMs > 0) delay(delayMs)
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()
            // Checked on every attempt, so a logout during the waits ends the retries instead of
            // logging in again.
            if (dataStore.getAccessToken().isNullOrEmpty() || username.isEmpty() || password.isEmpty()) {
                Log.i(TAG, "OneSignal ID $id not sent: no active session. Next login carries it")
                return
            }
            // The login result itself is ignored; acceptance is judged only by the repository flag
            // below.
            awaitLoginResult(username, password)
            if (notificationRepository.isPushSubscriptionIdReported()) {
                Log.i(TAG, "OneSignal ID $id sent to backend on attempt ${attempt + 1}")
                return
            }
            Log.w(TAG, "OneSignal ID $id not accepted on attempt ${attempt + 1}")
        }
        Log.w(TAG, "OneSignal ID $id still unsent after ${PUSH_ID_REPORT_DELAYS_MS.size} attempts; leaving it to the next login")
    }

    private suspend fun awaitLoginResult(username: String, password: String) {
        // Gives null after 60 seconds if the callback never fires, and the loop moves on; the
        // login launched in viewModelScope keeps running.
        withTimeoutOrNull(60_000L) {
            // Resumes at most once; the isActive check skips a callback arriving after the timeout
            // has cancelled the wait.
            suspendCancellableCoroutine<Boolean> { cont ->
                tryToLogin(
                    username = username,
                    password = password,
                    responseResult = { success ->
                        if (cont.isActive) cont.resume(success)
                    },
                    showInProgress = false,
                    navigateOnSuccess = false,
                )
            }
        }
    }

    fun tryToLogin(
        username: String,
        password: String,
        useBaseUrl: Boolean = false,
        createInitialSettings: Boolean = false,
        doDirectSignup: Boolean? = false,
        isGoogleRequest: Boolean? = false,
        responseResult: ((Boolean) -> Unit)? = null,
        showInProgress: Boolean = true,
        delayForHttpCallMS: Long? = null,
        afterConnectedCall: Boolean = false,
        navigateOnSuccess: Boolean = true,
    ) {
        // Returns at once; the login runs in viewModelScope and is cancelled when this view model
        // is cleared.
        viewModelScope.launch {
            delayForHttpCallMS?.let { delay(it) }
            performLogin(
                showInProgress,
                useBaseUrl,
                username,
                password,
                isGoogleRequest,
                afterConnectedCall,
                doDirectSignup,
                responseResult,
                createInitialSettings,
                navigateOnSuccess,
            )
        }
    }

}
