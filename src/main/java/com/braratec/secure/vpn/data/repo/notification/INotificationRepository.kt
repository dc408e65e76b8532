package com.braratec.secure.vpn.data.repo.notification

import com.braratec.secure.vpn.data.repo.IBaseRepository

import kotlinx.coroutines.flow.Flow

/**
 * Push-notification contract covering login and logout, tags, email and SMS channels, and the push
 * subscription id.
 */
interface INotificationRepository : IBaseRepository {
    fun initialize()
    suspend fun login(externalId: String)
    suspend fun logout()
    suspend fun addTag(key: String, value: String)
    suspend fun addEmail(email: String)
    suspend fun addSms(number: String)

    /** Stream of push subscription-id updates. */
    fun getPushSubscriptionIdUpdates(): Flow<String?>
    /** Suspends until a push subscription id is resolved. */
    suspend fun resolvePushSubscriptionId(): String?
    /** True once the push subscription id has been marked as reported. */
    suspend fun isPushSubscriptionIdReported(): Boolean
    suspend fun markPushSubscriptionIdReported(id: String)

    companion object {
        /** Sentinel used when no push subscription id is available. */
        const val NO_PUSH_SUBSCRIPTION_ID = "no-one-signal-id"
    }
}
