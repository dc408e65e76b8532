/*
 * Gives repositories a shared data store and helpers for building an authorization header value.
 */
package com.braratec.secure.vpn.data.repo

import com.braratec.secure.vpn.data.persistent.AppDataStore

abstract class BaseRepository : IBaseRepository {
    abstract var dataStore: AppDataStore

    suspend fun resolveAccessToken(tokenRequired: Boolean = true): String? {
        return if (tokenRequired) dataStore.getAccessToken() else null
    }

    fun String?.appendBearer(): String? {
        // Null passes through unchanged, and "abc" becomes "Bearer abc".
        return if (this != null && !this.startsWith("Bearer")) {
            "Bearer ${this}"
        } else this
    }
}
