/*
 * Contract for an in-memory holder of the app's current status and sign-up response. Each is
 * exposed as a nullable flow and replaced through a matching update method.
 */
package com.braratec.secure.vpn.data.repo.app_status

import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.repo.IBaseRepository

import kotlinx.coroutines.flow.Flow

interface IAppStatus : IBaseRepository {

    suspend fun getCurrentStatus(): Flow<AppCurrentStatus?>

    fun updateCurrentStatus(status: AppCurrentStatus?)

    suspend fun getSignUpResponse(): Flow<SignUpResponseData?>

    fun updateSignUpResponse(signUpResponseData: SignUpResponseData?)
}
