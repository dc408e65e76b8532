/*
 * Drives the VPN dashboard by copying repository and controller flows into Compose state and
 * turning user actions into connect or disconnect calls on the connection controller. The init
 * block starts one collector per source flow in viewModelScope. Connecting hands fetchConfig to
 * the controller as its config source. That function either returns the server's own config or
 * POSTs to the protocol's endpoint with time-boxed retries, then decrypts the reply. Start
 * failures return through the controller's startFailures flow and appear as a toast plus a
 * connectivity alert, while the timer and ping loops poll vpnConnectivityStatus and stop once it
 * is no longer CONNECTED.
 */
package com.braratec.secure.vpn.ui.main

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.models.VpnServiceType
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.models.api_response.WireGuardConfigResponseModel
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.data.util.PingHelper
import com.braratec.secure.vpn.data.vpn.ConnectionController
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.util.AESEncryption
import com.braratec.secure.vpn.ui.util.DateTimeUtil
import com.braratec.secure.vpn.ui.main.checkIfVpnGetConnectedWithinTime as checkIfVpnGetConnectedWithinTimeAction
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

@HiltViewModel
class VpnServiceViewModel @Inject constructor(
	val dataStore: AppDataStore,
	private var theVpnStatus: ITheVpnStatus,
	private var networkMonitoringRepository: INetworkMonitoringRepository,
	private val appCurrentStatus: IAppStatus,
	private val openVpnServiceConnection: OpenVpnServiceConnection,
	private val wireGuardOpenConnectServiceConnection: OtherVpnServiceConnection,
	private val connectionController: ConnectionController,
) : BaseViewModel() {
	val TAG: String = "VpnServiceViewModel"
	/**
	 * selectedServer here is the fallback server for toggleVpnServiceStatus and decides which
	 * service bindServiceIfRequired binds.
	 */
	var applicationSettings by mutableStateOf(ApplicationSettings())
	/**
	 * Starts null, and toggleVpnServiceStatus treats null like any value other than CONNECTED, so
	 * it raises the alert instead of connecting.
	 */
	var networkStatus by mutableStateOf<NetworkStatus?>(null)
	var vpnConnectivityStatus by mutableStateOf<VpnConnectivityStatus>(VpnConnectivityStatus.STOPPED)
	/**
	 * Internal so code outside this class can write it, while vpnStatusAsFlow gives observers a
	 * read-only view.
	 */
	internal val _vpnConnectivityStatusAsFlow =
		MutableStateFlow(VpnConnectivityStatus.STOPPED)
	val vpnStatusAsFlow = _vpnConnectivityStatusAsFlow.asStateFlow()
	var dashboardForceShowProgress by mutableStateOf<Boolean>(false)
	var signUpResponseData by mutableStateOf<SignUpResponseData?>(null)
	var pingStatus by mutableStateOf<PingHelper.PingStatus?>(null)
	/**
	 * Millisecond timestamp compared with System.currentTimeMillis by the timer loop; null shows
	 * no time and a value of zero or below shows 00:00:00.
	 */
	var vpnSuccessfullyConnectedAt by mutableStateOf<Long?>(null)
	var vpnConnectionTime by mutableStateOf<String?>("00:00:00")
	/**
	 * Holds the time of the last connectivity alert, so repeated alerts are still distinct values
	 * that a StateFlow re-emits; null means no alert is pending.
	 */
	private val _alertOnInternetConnectivityIssue = MutableStateFlow<Long?>(null)
	val alertOnInternetConnectivityIssue = _alertOnInternetConnectivityIssue.asStateFlow()
	/**
	 * Only one watchdog runs at a time, because checkIfVpnGetConnectedWithinTime cancels the
	 * previous job before launching a new one.
	 */
	internal var watchdogJob: Job? = null

	init {
		Log.d(TAG, "VpnServiceViewModel Init")
		// Turns the OpenVPN status listener on and gives it the two repositories it reports into,
		// before any collector starts.
		openVpnServiceConnection.updateOpenVpnStatusListener(true)
		openVpnServiceConnection.addVpnStatusRepository(theVpnStatus, appCurrentStatus)
		viewModelScope.launch {
			theVpnStatus.getApplicationSettings().collect(ApplicationSettingsCollector(this@VpnServiceViewModel))
		}
		viewModelScope.launch {
			networkMonitoringRepository.getConnectivityStatus().collect(VpnVmNetworkStatusCollector(this@VpnServiceViewModel))
		}
		viewModelScope.launch {
			// The collector keeps the status both as Compose state and as a StateFlow, and runs the
			// watchdog, the timer and the ping loops.
			theVpnStatus.getCurrentStatus().collect(VpnVmStatusCollector(this@VpnServiceViewModel))
		}
		viewModelScope.launch {
			appCurrentStatus.getSignUpResponse().collect(SignUpCollector(this@VpnServiceViewModel))
		}
		viewModelScope.launch {
			theVpnStatus.getCurrentPingStatus().collect(PingStatusCollector(this@VpnServiceViewModel))
		}
		viewModelScope.launch {
			theVpnStatus.getSuccessfullyConnectionTime().collect(VpnConnectedAtCollector(this@VpnServiceViewModel))
		}
		// Mirror the controller's transition state into the dashboard progress flag.
		viewModelScope.launch {
			connectionController.transitionInProgress.collect(DashboardProgressCollector(this@VpnServiceViewModel))
		}
		viewModelScope.launch {
			// Each start failure shows a toast, clears the progress bar and raises the
			// connectivity alert with the current time.
			connectionController.startFailures.collect { failure ->
				FailureToastCollector(this@VpnServiceViewModel).emit(failure)
				hideProgressBar()
				_alertOnInternetConnectivityIssue.emit(System.currentTimeMillis())
			}
		}
	}

	/** Text shown to the user for a failed connection start. */
	internal fun ConnectionController.StartFailure.asUserMessage(): String = when (this) {
		// The when has no else branch, so a new StartFailure value will not compile until it gets
		// a message here.
		ConnectionController.StartFailure.UNSUPPORTED_PROTOCOL ->
			"This server needs a newer version of the app. Please update, or pick another server."

		ConnectionController.StartFailure.NO_CONFIG ->
			"Could not get a configuration for this server. Please try another one."

		ConnectionController.StartFailure.START_REFUSED ->
			"The VPN could not be started. Please try again."
	}

	/**
	 * The aliased import is needed because an unqualified call inside this class would resolve to
	 * this member and recurse.
	 */
	internal fun checkIfVpnGetConnectedWithinTime(seconds: Int = 30) {
		watchdogJob?.cancel()
		watchdogJob = viewModelScope.launch {
			checkIfVpnGetConnectedWithinTimeAction(seconds)
		}
	}

	/**
	 * Decrypts a fetched config payload. Returns the decrypted plaintext, or null
	 * if the payload is malformed, reports a non-200 code or decrypts to nothing.
	 */
	private suspend fun decryptConfigOrNull(
		endPoint: String,
		configData: String,
	): String? = runCatching {
		// Gson returns null for empty input; the elvis turns that into an exception so it takes
		// the same failure path as a parse error.
		val response = Gson().fromJson(
			configData, WireGuardConfigResponseModel::class.java
		) ?: throw IllegalStateException("empty config response")

		if (response.code == 200) {
			// The stored username and password are the decryption inputs, and a missing data field
			// is passed as an empty string.
			val decryptedConfig = AESEncryption.decrypt(
				dataStore.getUserName(),
				dataStore.getUserPassword(),
				response.data ?: ""
			)
			if (decryptedConfig.isBlank()) {
				throw IllegalArgumentException("decrypted config is blank")
			}
			decryptedConfig
		} else {
			throw IllegalArgumentException("config endpoint returned ${response.code}")
		}
	}.onFailure {
		// Report the endpoint and the reason as a non-fatal.
		ConnectionTelemetry.nonFatal("config_$endPoint", it)
		// Every failure lands here, including parse errors, non-200 codes and blank output, and
		// the caller then gets null from getOrNull.
		appCurrentStatus.updateCurrentStatus(AppCurrentStatus.CONFIG_PARSE_ERROR)
	}.getOrNull()

	/**
	 * Called only after the HTTP retries give up, and it marks CONFIG_DOWN_FAILED, which keeps it
	 * apart from decryption failures marked CONFIG_PARSE_ERROR.
	 */
	private fun onConfigRequestFailed(endPoint: String, throwable: Throwable) {
		ConnectionTelemetry.nonFatal("config_request_$endPoint", throwable)
		Log.d(TAG, throwable.message ?: "")
		appCurrentStatus.updateCurrentStatus(AppCurrentStatus.CONFIG_DOWN_FAILED)
	}

	/**
	 * Sets the alert flow back to null, its no-alert value.
	 */
	fun makeNullAlertOnInternetConnectivityIssue() {
		viewModelScope.launch {
			_alertOnInternetConnectivityIssue.emit(null)
		}
	}


	/**
	 * Pings once at once and then every 5 seconds while the status stays CONNECTED, each time to a
	 * random entry of dnsIpList. Success stores the statistics with SUCCESS and an error stores
	 * null with ERROR.
	 */
	internal fun updatePingStatusIfVpnConnected() {
		viewModelScope.launch {
			// The status is read when the coroutine starts, so a call made while not CONNECTED
			// launches nothing further.
			if (vpnConnectivityStatus != VpnConnectivityStatus.CONNECTED) return@launch

			var pingHelper = PingHelper()
			val pingResult = pingHelper.ping(
				PingHelper().dnsIpList.shuffled().first(), 1, 600
			)
			when (pingResult) {
				is PingHelper.PingResult.Success -> {
					theVpnStatus.updateCurrentPingStatistics(
						pingResult.statistics, PingHelper.PingStatus.SUCCESS
					)
				}

				is PingHelper.PingResult.Error -> {
					theVpnStatus.updateCurrentPingStatistics(
						null, PingHelper.PingStatus.ERROR
					)
				}
			}
			delay(5000)
			// The status is checked only between pings, so the loop ends up to one ping plus 5
			// seconds after a disconnect.
			while (vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED) {
				pingHelper = PingHelper()
				val pingResult = pingHelper.ping(
					PingHelper().dnsIpList.shuffled().first(), 1, 600
				)
				when (pingResult) {
					is PingHelper.PingResult.Success -> {
						theVpnStatus.updateCurrentPingStatistics(
							pingResult.statistics, PingHelper.PingStatus.SUCCESS
						)
					}

					is PingHelper.PingResult.Error -> {
						theVpnStatus.updateCurrentPingStatistics(
							null, PingHelper.PingStatus.ERROR
						)
					}
				}
				delay(5000)
			}
		}
	}


	/**
	 * From STOPPED it connects to the given server, or to the selected one when none is given, but
	 * only if the network is CONNECTED. Example: STOPPED with networkStatus null emits the alert
	 * and does not connect.
	 */
	fun toggleVpnServiceStatus(
		serverInformation: ServerInformation? = null, byPassConnectionCheck: Boolean = true
	) {
		Log.d(TAG, "Current VPN Status ${vpnConnectivityStatus}")
		val newServer = serverInformation ?: applicationSettings.selectedServer
		when (vpnConnectivityStatus) {
			VpnConnectivityStatus.STOPPED -> {
				when (networkStatus) {
					NetworkStatus.CONNECTED -> {
						connectionController.connect(newServer, this::fetchConfig)
					}

					else -> {
						viewModelScope.launch {
							_alertOnInternetConnectivityIssue.emit(System.currentTimeMillis())
						}
					}
				}
			}

			else -> {
				// In any non-stopped state a toggle always disconnects.
				connectionController.disconnect("toggle")
			}
		}
	}

	/**
	 * Unlike the toggle, this never connects and does nothing when the status is already STOPPED.
	 */
	fun attemptingToStopVpnService() {
		if (vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
			connectionController.disconnect("user")
		}
	}

	/** Stops the VPN regardless of state (used by logout). */
	internal fun forceStopVpnService(reason: String = "force") {
		connectionController.disconnect(reason)
	}


	/**
	 * The connection controller receives this as a function reference and calls it for the
	 * protocol and server it is starting.
	 */
	private suspend fun fetchConfig(
		protocol: VpnProtocol, server: ServerInformation?
	): String? {
		when (val endPoint = protocol.configEndpoint) {
			// A null server or a null server config gives an empty string, not null.
			null -> return server?.config ?: ""
			else -> {
				// Transient failures are retried within a wall-clock budget (30s)
				// rather than a fixed attempt count. Retries use exponential backoff
				// (capped at 8s) and wait for connectivity (awaitNetworkOrDelay).
				// Only transient failures are retried: other 4xx responses fail
				// immediately, as does a decrypt problem. Without an endpoint the
				// server's own config is returned without any request.
				val baseUrl = dataStore.getTempBaseUrl()
				val username = dataStore.getUserName()
				val password = dataStore.getUserPassword()
				// elapsedRealtime is monotonic, so changes to the wall clock do not stretch or
				// shrink the 30 s budget.
				val deadlineMs = SystemClock.elapsedRealtime() + CONFIG_RETRY_BUDGET_MS
				var backoffMs = CONFIG_RETRY_FIRST_BACKOFF_MS
				var attempt = 1
				while (true) {
					when (val result = requestConfigOnce(
						baseUrl, endPoint, username, password, server
					)) {
						is Result.Success -> {
							// The breadcrumb records that an earlier attempt failed and this one
							// succeeded.
							if (attempt > 1) {  // a retry recovered the fetch
								ConnectionTelemetry.breadcrumb(
									"config_fetch_recovered", server?.type, server?.vpnServerId?.toString(),
									"attempt=$attempt"
								)
							}
							// The progress bar is hidden on both exits, and on success before
							// decryption runs.
							hideProgressBar()
							// A decryption failure is not retried; the caller simply receives
							// null.
							return decryptConfigOrNull(protocol.name, result.get())
						}
						is Result.Failure -> {
							val err = result.getException()
							val remainingMs = deadlineMs - SystemClock.elapsedRealtime()
							// The deadline is checked only after a failure, so an attempt that
							// starts just before it still runs to its own request timeout.
							if (!err.isWorthRetrying() || remainingMs <= 0) {
								onConfigRequestFailed(protocol.name, err)
								hideProgressBar()
								return null
							}
							ConnectionTelemetry.breadcrumb(
								"config_fetch_retry", server?.type, server?.vpnServerId?.toString(),
								"attempt=$attempt|code=${err.response.statusCode}"
							)
							// Example with a server that keeps answering 503: the waits are 1, 2,
							// 4, 8 and 8 s, and the next one is cut to whatever remains of the 30
							// s. A 404 instead fails after the first attempt.
							val delayMs = backoffMs.coerceAtMost(remainingMs)
							awaitNetworkOrDelay(delayMs)
							// Doubling stops at the 8 s cap, so the waits go 1, 2, 4, 8, 8 s.
							backoffMs = (backoffMs * 2).coerceAtMost(CONFIG_RETRY_MAX_BACKOFF_MS)
							attempt++
						}
					}
				}
			}
		}
	}

	/**
	 * One cancellable attempt at `POST baseUrl+endpoint`. Cancelling the coroutine
	 * cancels the in-flight request.
	 */
	private suspend fun requestConfigOnce(
		baseUrl: String,
		endPoint: String,
		username: String,
		password: String,
		server: ServerInformation?,
	): Result<String, FuelError> = suspendCancellableCoroutine { continuation ->
		val request = (baseUrl + endPoint + "?nocache=" + System.currentTimeMillis())
			.httpPost()
			.useHttpCache(false)
			.timeout(FuelBaseConfig.timeoutMillis)
			.timeoutRead(FuelBaseConfig.timeoutMillis)
			.header(FuelBaseConfig.cacheControlHeaders)
			.header("Content-Type" to "application/json")
			.jsonBody(
				JSONObject().apply {
					put("username", username)
					put("password", password)
					// org.json drops a key put with null, so for a null server the body omits
					// vpnServerId and ipId.
					put("vpnServerId", server?.vpnServerId)
					put("ipId", server?.ipId)
					put("connection_type", 1)
				}.toString()
			)
			.responseString { _, _, result ->
				if (continuation.isActive) continuation.resume(result)
			}
		// The callback resumes only while the continuation is active, so a late response after
		// cancellation is dropped; runCatching keeps an exception from cancel() inside this
		// handler.
		continuation.invokeOnCancellation {
			runCatching { request.cancel() }
		}
	}

	private fun FuelError.isWorthRetrying(): Boolean {
		val status = response.statusCode
		// <= 0 = no HTTP response at all (connection refused / DNS / timeout) -> transient.
		// 408 / 429 / 5xx -> transient. Any other 4xx -> deterministic, don't retry.
		return status <= 0 || status == 408 || status == 429 || status >= 500
	}

	/**
	 * Wait out [durationMs], but cut the wait short if connectivity (re)appears so
	 * the retry fires the instant the network is back. When already connected we
	 * just sleep the backoff.
	 */
	private suspend fun awaitNetworkOrDelay(durationMs: Long) {
		// Reads only the current connectivity value to choose between a plain sleep and a wait for
		// reconnection.
		val connected =
			networkMonitoringRepository.getConnectivityStatus().first() ==
				com.braratec.secure.vpn.data.models.NetworkStatus.CONNECTED
		if (connected) {
			delay(durationMs)
		} else {
			// The null result of a timeout is ignored, because either way the caller goes on to
			// its next attempt.
			withTimeoutOrNull(durationMs) {
				networkMonitoringRepository.getConnectivityStatus()
					.first { it == com.braratec.secure.vpn.data.models.NetworkStatus.CONNECTED }
			}
		}
	}

	/**
	 * OpenVPN server types always bind the OpenVPN service, and any other type binds the other
	 * service only while the VPN is not STOPPED. Exceptions are printed and swallowed.
	 */
	fun bindServiceIfRequired() {
		viewModelScope.launch {
			try {
				when (applicationSettings.selectedServer?.type ?: 0) {
					VpnServiceType.OPENVPN_UDP, VpnServiceType.OPENVPN_TCP -> {
						openVpnServiceConnection.bindServiceConnection()
					}

					else -> {
						if (vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
							wireGuardOpenConnectServiceConnection.bindServiceConnection()
						}
					}

				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * Recomputes the elapsed-time text every second while CONNECTED, and each call starts its own
	 * loop.
	 */
	internal fun prepareTotalVpnConnectionTime() {
		viewModelScope.launch {
			while (vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED) {
				vpnConnectionTime = vpnSuccessfullyConnectedAt?.let {
					// A positive start time is formatted as the gap up to now, which gives
					// 00:00:00 for zero or below and null when no start time is set.
					if (it > 0L) DateTimeUtil.calculateUnixTimeDifferenceInHourFormat(
						it, System.currentTimeMillis(), true
					)
					else "00:00:00"
				}
				delay(1000)
			}
		}
	}

	companion object {
		/** Total wall-clock budget for the whole connect fetch (retries included). */
		private const val CONFIG_RETRY_BUDGET_MS = 30_000L
		/** Backoff before the first retry; doubles up to the cap. */
		private const val CONFIG_RETRY_FIRST_BACKOFF_MS = 1_000L
		/**
		 * Upper bound for a single backoff; the wait is further cut to whatever remains of the
		 * budget.
		 */
		private const val CONFIG_RETRY_MAX_BACKOFF_MS = 8_000L
	}

	/**
	 * Disconnects only when not already STOPPED, passing the default reason "force".
	 */
	fun doLogout() {
		viewModelScope.launch {
			if (vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
				forceStopVpnService()
			}
		}
	}

	fun showProgressBar() {
		// fetchConfig clears this flag on each of its exits, and so does the start-failure
		// collector.
		_showProgressBar.value = true
	}

	fun hideProgressBar() {
		_showProgressBar.value = false
	}

	/**
	 * Saves the new selection first and then calls connect directly, without the status or network
	 * checks that toggleVpnServiceStatus makes.
	 */
	fun newServerSelected(serverInformation: ServerInformation?) {
		Log.i(TAG, "Selected Server JSON -> ${Gson().toJson(serverInformation)}")
		val newApplicationSettings =
			applicationSettings.copy(selectedServer = serverInformation)
		theVpnStatus.updateApplicationSettings(newApplicationSettings)
		connectionController.connect(serverInformation, this::fetchConfig)
	}

	fun tryToConnectOpenConnect() {
	}

	fun tryToConnectOpenVpn() {
	}

}
