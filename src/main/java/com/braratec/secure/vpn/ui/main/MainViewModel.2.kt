package com.braratec.secure.vpn.ui.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewModelScope
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.util.timer.TimerState
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/*
 * Holds the backing state and flows, and starts the coroutines that watch
 * VPN, network, app and notification data.
 */
class MainViewModel @Inject constructor(
    val dataStore: AppDataStore,
    private var theVpnStatus: ITheVpnStatus,
    private var networkMonitoringRepository: INetworkMonitoringRepository,
    val appCurrentStatus: IAppStatus,
    val notificationRepository: INotificationRepository,
) : BaseViewModel() {
    /**
     * The TAG name breaks the property naming rule, so the lint warning is silenced here.
     */
    @Suppress("PropertyName")
    private val TAG = "MainViewModel"
    private val currentLocale = dataStore.getAppLocale()
    private val applicationSettingsState = mutableStateOf(ApplicationSettings())
    private val selectedThemeName = dataStore.getKloxThemeName()

    private var pingPath = ""
    private var randomID = ""
    /**
     * The StateFlow starts at 0 and skips values equal to the current one. Callers only get the
     * read-only view below.
     */
    private val _baseurlFixingStatus = MutableStateFlow(0)
    private val baseurlFixingStatus = _baseurlFixingStatus.asStateFlow()
    private val signInPageErrorMessageState = mutableStateOf("")
    private val signUpPageErrorMessageState = mutableStateOf("")
    private val resetPasswordPageErrorMessageState = mutableStateOf("")
    private val forgotPasswordPageErrorMessageState = mutableStateOf("")
    private val currentIpAddressState = mutableStateOf<String>("0.0.0.0")
    private val deviceLocationIpAddressState = mutableStateOf<String>("0.0.0.0")
    private val otpPageErrorMessageState = mutableStateOf("")
    private val signUpResponseDataState = mutableStateOf<ApplicationICurrentStatusBase.SignUpResponse?>(null)

    private val pingStatisticsState = mutableStateOf<PingStatistics?>(null)
    private val downloadUploadStatsState = mutableStateOf<DownloadUploadStats?>(null)
    /**
     * The connectivity state starts as STOPPED, before any status arrives from theVpnStatus.
     */
    private val vpnConnectivityStatusState = mutableStateOf<VpnConnectivityStatus>(VpnConnectivityStatus.STOPPED)
    private val networkStatusState = mutableStateOf<NetworkStatus?>(null)
    private val currentNavRouteState = mutableStateOf<String>("")
    private val loggedUserCredentialsState = mutableStateOf<UserCredentials?>(null)
    private val applicationCurrentStatusState = mutableStateOf<ApplicationICurrentStatusBase.ApplicationStatus?>(null)
    private val notificationPageControlRequestState = mutableStateOf<ApplicationICurrentStatusBase.NotificationPageControlRequest?>(null)
    private val notificationListState = mutableStateOf<List<NotificationItem>>(emptyList())
    private val totalUnreadNotificationNumberState = mutableIntStateOf(0)
    private val serverListSelectedProtocolState = mutableIntStateOf(0)
    private val serverListSelectedCategoryState = mutableStateOf<String>("All")
    private val favouriteServerIDListState = mutableStateOf<List<String>>(emptyList())

    private val dashboardBottomNavState: MutableState<String> = mutableStateOf("Home")

    private val dashboardDefaultProtocolState: MutableIntState = mutableIntStateOf(2)
    private val installedApplicationInfoState: MutableState<List<InstalledApplicationInfo>> = mutableStateOf(emptyList())

    private var lastConnectedServerList = mutableStateListOf<LastConnectedServerInfo>()
    private var favouriteServerList = mutableStateListOf<LastConnectedServerInfo>()
    private var serverListTabs = mutableStateListOf<Pair<String, ImageVector>>()
    private val lockPremiumServerState = mutableStateOf(false)
    private val countryCodeNowState = mutableStateOf("AQ")


    /**
     * Kotlin runs initializers and init blocks in source order, so the properties declared below
     * this block are still unset while it runs. Collectors started here must not read them before
     * their first suspension, since viewModelScope may start running them at once.
     */
    init {
        // Each flow gets its own coroutine because collect suspends until its flow completes. Two
        // collects in one coroutine would leave the second waiting on the first. All of them are
        // cancelled when viewModelScope is cleared.
        viewModelScope.launch {
            theVpnStatus.getApplicationSettings().collect(ApplicationSettingsCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            theVpnStatus.getCurrentStatus().collect(CurrentStatusCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            theVpnStatus.getCurrentPingStatistics().collect(PingStatisticsCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            appCurrentStatus.getCurrentStatus().collect(AppCurrentStatusCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            networkMonitoringRepository.getConnectivityStatus().collect(ConnectivityStatusCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            notificationRepository.getPushSubscriptionIdUpdates().collect(PushSubscriptionIdCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            appCurrentStatus.getSignUpResponse().collect(SignUpResponseCollector(this@MainViewModel))
        }

        whatIsMyIp()
    }

    private val _otpTimer = MutableStateFlow(TimerState())
    private val otpTimer = _otpTimer.asStateFlow()
    /**
     * This is nullable and starts at 10.
     */
    private var otpResendSecond: Int? = 10

}
