/*
 * Tracks whether the default network uses Wi-Fi, cellular or Ethernet and pushes CONNECTED or
 * NOT_CONNECTED into the repository. registerNetworkCallbackEvents starts it by registering this
 * callback and publishing the current state at once. After that, each onAvailable or onLost
 * recomputes the state from the active network, not from the network passed in.
 */
package com.braratec.secure.vpn.data.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository

class NetworkMonitoringUtil(
    val context: Context,
    var repository: INetworkMonitoringRepository
) : ConnectivityManager.NetworkCallback() {

    /**
     * A network that has any one of these three transports matches the request.
     */
    private val mNetworkRequest: NetworkRequest =
        NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()

    private val mConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        updateRepository()
    }

    /**
     * After a loss another network may already be active, so Wi-Fi dropping while cellular stays
     * up still reports CONNECTED.
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        updateRepository()
    }

    fun registerNetworkCallbackEvents() {
        mConnectivityManager.registerNetworkCallback(mNetworkRequest, this)
        updateRepository()
    }

    private fun updateRepository() {
        if (isInternetAvailable()) {
            repository.updateConnectivityStatus(NetworkStatus.CONNECTED)
        } else {
            repository.updateConnectivityStatus(NetworkStatus.NOT_CONNECTED)
        }
    }

    /**
     * Only the transport is checked, not validated internet access, so a Wi-Fi network without
     * internet still counts as connected.
     */
    private fun isInternetAvailable(): Boolean {
        val network = mConnectivityManager.activeNetwork ?: return false
        val actNetwork = mConnectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            actNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true

            else -> false
        }
    }
}
