/*
 * Holds the app's current status and the latest sign-up response in memory as state flows. Callers
 * push values through the update methods and observe them through the getters.
 */
package com.braratec.secure.vpn.data.repo.app_status

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.BaseRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AppStatus @Inject constructor(override var dataStore: AppDataStore) :
    BaseRepository(), IAppStatus {

    private val appStatus = MutableStateFlow<AppCurrentStatus?>(null)
    private val signUpResponseData = MutableStateFlow<SignUpResponseData?>(null)

    /**
     * The MutableStateFlow itself is returned, typed as Flow, so collectors see every later
     * update. It reads null until the first update, and setting a value equal to the current one
     * does not re-notify collectors.
     */
    override suspend fun getCurrentStatus(): Flow<AppCurrentStatus?> {
        return appStatus
    }

    override fun updateCurrentStatus(status: AppCurrentStatus?) {
        appStatus.value = status
    }

    override suspend fun getSignUpResponse(): Flow<SignUpResponseData?> {
        return signUpResponseData
    }

    override fun updateSignUpResponse(theSignUpResponseData: SignUpResponseData?) {
        signUpResponseData.value = theSignUpResponseData
    }

}
