/*
 * Keeps the most recent network connectivity status in a state flow, written through
 * updateConnectivityStatus and observed through getConnectivityStatus.
 */
package com.braratec.secure.vpn.data.repo.network_monitoring

import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.BaseRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class NetworkMonitoringRepository @Inject constructor(override var dataStore: AppDataStore) :
    BaseRepository(), INetworkMonitoringRepository {

    /**
     * Null until the first update. The update method accepts only non-null values, so the flow
     * never returns to null afterwards.
     */
    private val connectivityStatus = MutableStateFlow<NetworkStatus?>(null)

    override suspend fun getConnectivityStatus(): Flow<NetworkStatus?> {
        return connectivityStatus
    }

    override fun updateConnectivityStatus(status: NetworkStatus) {
        connectivityStatus.value = status
    }

}
