package com.braratec.secure.vpn.data.repo.vpn

import android.content.Context

import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.repo.IBaseRepository
import com.braratec.secure.vpn.data.util.PingHelper

import kotlinx.coroutines.flow.Flow

interface ITheVpnStatus : IBaseRepository {

    suspend fun getCurrentStatus(): Flow<VpnConnectivityStatus>

    suspend fun getDownUpStats(): Flow<DownloadUploadStats?>

    fun updateDownUpStats(statistics: DownloadUploadStats)

    fun updateSuccessfullyConnectionTime(connectionTime: Long)

    suspend fun getSuccessfullyConnectionTime(): Flow<Long?>

    suspend fun getCurrentNativeStatus(): Flow<String>

    /**
     * When a context is given, the status is also persisted to a cache file; with null only the
     * stream changes.
     */
    fun updateStatus(status: VpnConnectivityStatus, context: Context? = null)

    /**
     * Assigns only when the status differs from the current one.
     */
    fun updateStatusUnique(status: VpnConnectivityStatus)

    fun updateNativeStatus(status: String)

    fun updateApplicationSettings(settings: ApplicationSettings?)

    suspend fun getApplicationSettings(): Flow<ApplicationSettings?>

    /**
     * Statistics and status are set together, so passing null for either clears it.
     */
    fun updateCurrentPingStatistics(
        statistics: PingHelper.PingStatistics?,
        status: PingHelper.PingStatus?,
    )

    suspend fun getCurrentPingStatistics(): Flow<PingHelper.PingStatistics?>

    suspend fun getCurrentPingStatus(): Flow<PingHelper.PingStatus?>

    /**
     * Tell the repository which engine currently owns the status stream. Callbacks from the
     * OTHER engine are then dropped (see [updateStatusFrom]).
     * Pass null to disable source-gating.
     */
    fun setActiveSource(source: VpnProtocol?)

    /**
     * Source-aware status update. If [source] is a non-null, non-active source the status is
     * dropped and a breadcrumb is recorded; otherwise it forwards to [updateStatus].
     */
    fun updateStatusFrom(source: VpnProtocol?, status: VpnConnectivityStatus)
}
