/*
 * Keeps the VPN's runtime state in memory as state flows: connectivity status, native status text,
 * traffic stats, connection time, application settings and ping results. Writers call the update
 * methods, and readers collect the flows returned by the getters, which are the live
 * MutableStateFlow instances. Status changes can be gated by source: setActiveSource names the
 * owning engine, and updateStatusFrom drops callbacks from any other engine before delegating to
 * updateStatus. updateStatus also resets the native status on STOPPED and, when given a Context,
 * writes the status name to a cache file.
 */
package com.braratec.secure.vpn.data.repo.vpn

import android.content.Context

import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.BaseRepository
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import com.braratec.secure.vpn.data.util.Constants
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.data.util.PingHelper
import com.braratec.secure.vpn.data.util.ReadWriteCacheFile

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class TheVpnStatus @Inject constructor(override var dataStore: AppDataStore) :
    BaseRepository(), ITheVpnStatus {

    /**
     * The engine currently owning the status stream, or null when none claims ownership.
     * Callbacks from any OTHER engine are rejected at [updateStatusFrom].
     */
    @Volatile
    private var activeSource: VpnProtocol? = null

    override fun setActiveSource(source: VpnProtocol?) {
        // Logs only when the owner actually changes, with null printed as "none"; the assignment
        // below happens on every call.
        if (activeSource != source) {
            Log.i(TAG, "Active status source: ${activeSource?.name ?: "none"} -> ${source?.name ?: "none"}")
        }
        activeSource = source
    }

    override fun updateStatusFrom(source: VpnProtocol?, status: VpnConnectivityStatus) {
        // Reads the volatile field once so the check and the breadcrumb use the same value even if
        // setActiveSource runs concurrently.
        val active = activeSource
        // Drops the update only when both sources are known and differ. A null active source or a
        // null caller source always passes through to updateStatus.
        if (active != null && source != null && source != active) {
            ConnectionTelemetry.breadcrumb(
                "status_dropped_stale_source",
                state = "${source.name}->${status.name} (active=${active.name})"
            )
            return
        }
        // No Context is passed here, so source-gated updates are never written to the cache file.
        updateStatus(status)
    }

    override suspend fun getCurrentStatus(): Flow<VpnConnectivityStatus> {
        return currentStatus
    }

    override suspend fun getDownUpStats(): Flow<DownloadUploadStats?> {
        return downUpStats
    }

    override fun updateDownUpStats(statistics: DownloadUploadStats) {
        downUpStats.value = statistics
    }

    override fun updateSuccessfullyConnectionTime(connectionTime: Long) {
        successfullyConnectionTime.value = connectionTime
    }

    override suspend fun getSuccessfullyConnectionTime(): Flow<Long?> {
        return successfullyConnectionTime
    }

    override suspend fun getCurrentNativeStatus(): Flow<String> {
        return currentNativeStatus
    }

    override fun updateStatus(status: VpnConnectivityStatus, context: Context?) {
        currentStatus.value = status

        // STOPPED resets the native status text to its initial value.
        if (status == VpnConnectivityStatus.STOPPED) {
            this.currentNativeStatus.value = ""
        }

        if (context != null) {
            // persist the current status to the cache file
            ReadWriteCacheFile(context, Constants.VPN_STATUS).write(status.name)
        }
    }

    override fun updateStatusUnique(status: VpnConnectivityStatus) {
        // StateFlow already ignores an equal value, so this check only skips the assignment.
        // Unlike updateStatus, this method never resets the native status or writes the cache.
        if (status != currentStatus.value) {
            currentStatus.value = status
        }
    }

    override fun updateNativeStatus(status: String) {
        currentNativeStatus.value = status
    }

    override fun updateApplicationSettings(settings: ApplicationSettings?) {
        currentApplicationSettings.value = settings
    }

    override suspend fun getApplicationSettings(): Flow<ApplicationSettings?> {
        return currentApplicationSettings
    }

    override fun updateCurrentPingStatistics(
        statistics: PingHelper.PingStatistics?,
        status: PingHelper.PingStatus?,
    ) {
        // Statistics and status are set one after the other, so a collector watching both may
        // briefly see the new statistics with the old status.
        currentPingStatistics.value = statistics
        currentPingStatus.value = status
    }

    override suspend fun getCurrentPingStatistics(): Flow<PingHelper.PingStatistics?> {
        return currentPingStatistics
    }

    override suspend fun getCurrentPingStatus(): Flow<PingHelper.PingStatus?> {
        return currentPingStatus
    }

    private val TAG = "TheVpnStatus"
    /**
     * Starts as STOPPED so readers see a stopped VPN before any update arrives.
     */
    private val currentStatus = MutableStateFlow(VpnConnectivityStatus.STOPPED)

    private val downUpStats = MutableStateFlow<DownloadUploadStats?>(null)

    private val currentApplicationSettings = MutableStateFlow<ApplicationSettings?>(null)

    private val currentNativeStatus = MutableStateFlow<String>("")

    private val currentPingStatistics = MutableStateFlow<PingHelper.PingStatistics?>(null)

    private val currentPingStatus = MutableStateFlow<PingHelper.PingStatus?>(null)

    private val successfullyConnectionTime = MutableStateFlow<Long?>(null)
    private val signUpResponseData = MutableStateFlow<SignUpResponseData?>(null)

}
