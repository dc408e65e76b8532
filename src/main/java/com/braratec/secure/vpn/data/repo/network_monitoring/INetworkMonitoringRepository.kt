/*
 * Contract for publishing the latest network connectivity status and observing it as a flow that
 * may be null before any update.
 */
package com.braratec.secure.vpn.data.repo.network_monitoring

import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.repo.IBaseRepository

import kotlinx.coroutines.flow.Flow

interface INetworkMonitoringRepository : IBaseRepository {

    suspend fun getConnectivityStatus(): Flow<NetworkStatus?>

    fun updateConnectivityStatus(status: NetworkStatus)
}
