package com.braratec.secure.vpn.ui.main

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.ConnectionStatus
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.InstalledApplicationInfo
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.models.SingleNotification
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.util.PingHelper
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.theme.KloxTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(
	private val dataStore: AppDataStore,
	private val appCurrentStatus: IAppStatus
) : BaseViewModel() {

    /**
     * The write runs in viewModelScope and is cancelled if this ViewModel is cleared before it
     * finishes.
     */
    fun selectTheme(theme: KloxTheme) {
        viewModelScope.launch {
            dataStore.setSelectedTheme(theme.name)
        }
    }
	val TAG = "MainViewModel"

	private val applicationSettingsState = mutableStateOf(ApplicationSettings())
	/**
	 * This is a cold Flow with no initial value. Each collector starts its own read from the data
	 * store.
	 */
	val selectedThemeName: Flow<String> = dataStore.getSelectedTheme()
	/**
	 * Until the stored value arrives, and whenever no one is collecting, this holds 0. If building
	 * the flow throws, it falls back to a fixed 0 that never changes.
	 */
	val baseurlFixingStatus: StateFlow<Int> = try {
		dataStore.getBaseUrlFixingStatus().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)
	} catch (e : Exception){
		MutableStateFlow(0)
	}
	/**
	 * Starts as an empty string until the stored language is read. If building the flow throws, it
	 * falls back to a fixed empty flow that never emits anything else.
	 */
	val currentLocale: Flow<String> = try {
		dataStore.getCurrentLangFlow().stateIn(viewModelScope, SharingStarted.WhileSubscribed(), "")
	} catch (e : Exception){
		MutableStateFlow("")
	}
	private val signInPageErrorMessageState = mutableStateOf("")
	private val signUpPageErrorMessageState = mutableStateOf("")
	private val resetPasswordPageErrorMessageState = mutableStateOf("")
	private val forgotPasswordPageErrorMessageState = mutableStateOf("")
	private val currentIpAddressState = mutableStateOf("")
	private val deviceLocationIpAddressState = mutableStateOf("")
	private val otpPageErrorMessageState = mutableStateOf("")
	private val signUpResponseDataState = mutableStateOf<SignUpResponseData?>(null)
	private val pingStatisticsState = mutableStateOf<PingHelper.PingStatistics?>(null)
	private val downloadUploadStatsState = mutableStateOf<DownloadUploadStats?>(null)
	/**
	 * Starts disconnected with no server until real status is assigned.
	 */
	private val vpnConnectivityStatusState = mutableStateOf (
		VpnConnectivityStatus(
			connectionStatus = ConnectionStatus.DISCONNECTED,
			selectedServer = null
		)
	)
	private val networkStatusState = mutableStateOf<NetworkStatus?>(null)
	private val currentNavRouteState  = mutableStateOf(MAIN_PAGE_ROUTE)
	private val loggedUserCredentialsState  = mutableStateOf<Pair<String, String>?>(null)
	private val applicationCurrentStatusState  = mutableStateOf<AppCurrentStatus?>(null)
	private val notificationPageControlRequestState  = mutableStateOf<String?>(null)
	private val notificationListState  = mutableStateOf<List<SingleNotification>>(listOf())
	/**
	 * The int state holder keeps the count unboxed.
	 */
	private val totalUnreadNotificationNumberState  = mutableIntStateOf(0)
	private val serverListSelectedProtocolState  =
		mutableIntStateOf(OPEN_VPN_PROTOCOL_SELECTED_TYPE)
	private val serverListSelectedCategoryState  = mutableStateOf<String?>(null)
	private val favouriteServerIDListState  = mutableStateOf<List<Int>>(listOf())
	private val dashboardBottomNavState  = mutableStateOf(VPN_SERVERS_ROUTE)
	private val dashboardDefaultProtocolState  =
		mutableIntStateOf(OPEN_VPN_PROTOCOL_SELECTED_TYPE)
	private val installedApplicationInfoState  = mutableStateOf<List<InstalledApplicationInfo>>(
		listOf()
	)

	/**
	 * Changes made in place recompose readers. Assigning a new list replaces the instance, and
	 * readers holding the old one won't see later changes.
	 */
	var lastConnectedServerList = SnapshotStateList<LastConnectedServerInfo>()
	var favouriteServerList = SnapshotStateList<LastConnectedServerInfo>()
	var serverListTabs = SnapshotStateList<Pair<String, ImageVector>>()

	private val lockPremiumServerState = mutableStateOf(false)
	private val countryCodeNowState  = mutableStateOf<String?>(null)

	/**
	 * Each property reads and writes its Compose state, so assigning one recomposes the
	 * composables that read it.
	 */
	var applicationSettings:ApplicationSettings by applicationSettingsState
	var signInPageErrorMessage: String by signInPageErrorMessageState
	var signUpPageErrorMessage: String by signUpPageErrorMessageState
	var resetPasswordPageErrorMessage: String by resetPasswordPageErrorMessageState
	var forgotPasswordPageErrorMessage: String by forgotPasswordPageErrorMessageState
	var currentIpAddress: String by currentIpAddressState
	var deviceLocationIpAddress: String by deviceLocationIpAddressState
	var otpPageErrorMessage: String by otpPageErrorMessageState
	var signUpResponseData: SignUpResponseData? by signUpResponseDataState
	var pingStatistics: PingHelper.PingStatistics? by pingStatisticsState
	var downloadUploadStats: DownloadUploadStats? by downloadUploadStatsState
	var vpnConnectivityStatus: VpnConnectivityStatus by vpnConnectivityStatusState
	var networkStatus: NetworkStatus? by networkStatusState
	var currentNavRoute: String by currentNavRouteState
	var loggedUserCredentials: Pair<String, String>? by loggedUserCredentialsState
	var applicationCurrentStatus: AppCurrentStatus? by applicationCurrentStatusState
	var notificationPageControlRequest: String? by notificationPageControlRequestState
	var notificationList: List<SingleNotification> by notificationListState
	var totalUnreadNotificationNumber: Int by totalUnreadNotificationNumberState
	var serverListSelectedProtocol: Int by serverListSelectedProtocolState
	var serverListSelectedCategory: String? by serverListSelectedCategoryState
	var favouriteServerIDList: List<Int> by favouriteServerIDListState
	var dashboardBottomNav: String by dashboardBottomNavState
	var dashboardDefaultProtocol: Int by dashboardDefaultProtocolState
	var installedApplicationInfo: List<InstalledApplicationInfo> by installedApplicationInfoState

	var lockPremiumServer:Boolean by lockPremiumServerState
	var countryCodeNow:String? by countryCodeNowState

	/**
	 * Returns nothing. The result arrives through loggedUserCredentials and _unauthorized. The
	 * credentials are set before _unauthorized changes, so anything reacting to it already sees
	 * them.
	 */
	fun isLoggedIn(){
		viewModelScope.launch {
			val loggedEmail = dataStore.getUserName()
			val loggedPassword = dataStore.getUserPassword()
			loggedUserCredentials = Pair(loggedEmail,loggedPassword)
			// This is true when the data store reports no login.
			_unauthorized.value = !dataStore.isLoggedIn()
		}
	}

	/**
	 * Suspends on the data store read. The parsed value is stored here first and then passed to
	 * the shared app status, so both hold the same object.
	 */
	suspend fun decryptLoginResponse(){
		val gson = Gson()
		val signUpResponseData = gson.fromJson(dataStore.getLoginResponse(), SignUpResponseData::class.java)
		this.signUpResponseData = signUpResponseData
		appCurrentStatus.updateSignUpResponse(signUpResponseData)
	}

}
