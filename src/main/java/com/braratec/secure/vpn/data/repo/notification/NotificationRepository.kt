/*
 * Wraps the OneSignal SDK for setup, user login and logout, contact channels and tags, and tracks
 * the push subscription id so it is reported only once. initialize starts the SDK and registers an
 * observer that pushes new server-assigned ids into a replaying shared flow.
 * getPushSubscriptionIdUpdates hides ids already recorded as reported. resolvePushSubscriptionId
 * reads the live id, stores it if the server assigned it, or else falls back to the stored one.
 * markPushSubscriptionIdReported records an id, which removes it from the update stream and makes
 * isPushSubscriptionIdReported true for it.
 */
package com.braratec.secure.vpn.data.repo.notification

import android.content.Context
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.BaseRepository
import com.onesignal.OneSignal
import com.onesignal.user.subscriptions.IPushSubscriptionObserver
import com.onesignal.user.subscriptions.PushSubscriptionChangedState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter

class NotificationRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    override var dataStore: AppDataStore
) : BaseRepository(), INotificationRepository {
    /**
     * Makes a second initialize call do nothing, so the SDK is set up and the observer added only
     * once.
     */
    private var initialized = false
    private val observerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * With replay 1, a late collector still gets the latest id; with DROP_OLDEST, tryEmit always
     * succeeds and only the newest ids are kept.
     */
    private val subscriptionIdChanges = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // Only ids that have not been reported yet are passed on.
    override fun getPushSubscriptionIdUpdates(): Flow<String?> = subscriptionIdChanges
        .filter { it != dataStore.getReportedOneSignalPushSubscriptionID() }

    private val pushSubscriptionObserver = object : IPushSubscriptionObserver {
        override fun onPushSubscriptionChange(state: PushSubscriptionChangedState) {
            val subscriptionId = state.current.id
            // Skips null, empty or local ids, and ids equal to the previous one. For example,
            // "local-7" is dropped.
            if (!isServerAssigned(subscriptionId) || subscriptionId == state.previous.id) {
                return
            }
            subscriptionIdChanges.tryEmit(subscriptionId)
        }
    }

    override fun initialize() {
        if (initialized) return
        OneSignal.initWithContext(context, ONESIGNAL_APP_ID)
        initialized = true
        // The observer is added on the IO scope after SDK setup. The SupervisorJob keeps one
        // failed child from cancelling the scope.
        observerScope.launch {
            OneSignal.User.pushSubscription.addObserver(pushSubscriptionObserver)
        }
    }

    override suspend fun login(externalId: String) = withContext(Dispatchers.IO) {
        OneSignal.login(externalId)
    }

    override suspend fun logout() = withContext(Dispatchers.IO) {
        OneSignal.logout()
    }

    override suspend fun addEmail(email: String) = withContext(Dispatchers.IO) {
        OneSignal.User.addEmail(email)
    }

    override suspend fun addSms(number: String) = withContext(Dispatchers.IO) {
        OneSignal.User.addSms(number)
    }

    override suspend fun addTag(key: String, value: String) = withContext(Dispatchers.IO) {
        OneSignal.User.addTag(key, value)
    }

    override suspend fun resolvePushSubscriptionId(): String {
        val currentSubscriptionId = withContext(Dispatchers.IO) {
            OneSignal.User.pushSubscription.id
        }
        if (isServerAssigned(currentSubscriptionId)) {
            // Saving the id here gives the fallback below a value to use later, while the live id
            // is still local.
            dataStore.updateOneSignalPushSubscriptionID(currentSubscriptionId)
            return currentSubscriptionId
        }

        // Fall back to the last stored server-assigned id.
        return dataStore.getOneSignalPushSubscriptionID().ifEmpty { INotificationRepository.NO_PUSH_SUBSCRIPTION_ID }
    }

    /**
     * If no server id has ever been stored, the result is NO_PUSH_SUBSCRIPTION_ID, so this returns
     * true only if that same value was recorded as reported.
     */
    override suspend fun isPushSubscriptionIdReported(): Boolean =
        dataStore.getReportedOneSignalPushSubscriptionID() == resolvePushSubscriptionId()

    override suspend fun markPushSubscriptionIdReported(id: String) {
        if (id.isEmpty()) return
        // An id that is already recorded causes no new write.
        if (dataStore.getReportedOneSignalPushSubscriptionID() == id) return
        dataStore.updateReportedOneSignalPushSubscriptionID(id)
    }

    // Ids with the local prefix have not been assigned by the server yet.
    private fun isServerAssigned(subscriptionId: String?): Boolean {
        return !subscriptionId.isNullOrEmpty() && !subscriptionId.startsWith(LOCAL_ID_PREFIX)
    }

    companion object {
        private const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
        private const val LOCAL_ID_PREFIX = "local-"
    }
}
