package com.braratec.secure.vpn.ui.main

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.vector.ImageVector
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.util.timer.TimerState
import kotlin.Pair
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Every dependency and state holder below is lateinit with no initial value, so each must be
 * assigned before its first read; reading one earlier throws UninitializedPropertyAccessException.
 */
class MainViewModel: BaseViewModel() {

    // ##################################################################################
    // ########################## MyBase Declarations ###################################
    // ##################################################################################
    lateinit var dataStore :AppDataStore
    private lateinit var theVpnStatus :ITheVpnStatus
    private lateinit var networkMonitoringRepository :INetworkMonitoringRepository
    lateinit var appCurrentStatus : IAppStatus
    lateinit var notificationRepository : INotificationRepository
    private lateinit var TAG :String


    // ##################################################################################
    // ########################## BuildConfig Declarations ###################################
    // ##################################################################################

    var pingPath     = BuildKonfig.PRODUCTION + BuildKonfig.API_PORT + BuildKonfig.GET_HOST_NAME_BASE_API
    lateinit var randomID:String


    // ##################################################################################
    // ########################## Land to Login declarations ////////////////////////////
    // ##################################################################################

    lateinit var _baseurlFixingStatus: MutableStateFlow<Int>
    /**
     * Read-only view of _baseurlFixingStatus; new values are written only through the mutable
     * flow.
     */
    private lateinit var baseurlFixingStatus: StateFlow<Int>

    // ##################################################################################
    // ########################## Utility Declarations ###################################
    // ##################################################################################
    private lateinit var currentLocale: Flow<String>
    private lateinit var applicationSettings : MutableState<ApplicationSettings?>
    private lateinit var selectedThemeName: Flow<String>


    // ##################################################################################
    // ########################## PageErrorMessage Declarations #########################
    // ##################################################################################
    private lateinit var signInPageErrorMessage :MutableState<PageErrorMessage?>
    private lateinit var signUpPageErrorMessage :MutableState<PageErrorMessage?>
    private lateinit var resetPasswordPageErrorMessage :MutableState<PageErrorMessage?>
    private lateinit var forgotPasswordPageErrorMessage :MutableState<PageErrorMessage?>
    private lateinit var currentIpAddress :MutableState<String?>
    private lateinit var deviceLocationIpAddress :MutableState<String?>
    private lateinit var otpPageErrorMessage :MutableState<PageErrorMessage?>
    private lateinit var signUpResponseData :MutableState<VPNUser?>
    private lateinit var pingStatistics :MutableState<NetworkStatistics?>
    private lateinit var downloadUploadStats :MutableState<DownloadUploadStats?>
    private lateinit var vpnConnectivityStatus :MutableState<ConnectionStatus?>
    private lateinit var networkStatus :MutableState<NetworkStatus?>
    private lateinit var currentNavRoute: MutableState<String>
    private lateinit var loggedUserCredentials : MutableState<LastLoggedUser?>
    private lateinit var applicationCurrentStatus : MutableState<Short?>
    private lateinit var notificationPageControlRequest : MutableState<Char?>

    /**
     * Readers of this state see a change only when a list unequal to the current one is assigned.
     */
    private lateinit var notificationList : MutableState<List<Notification>>

    /**
     * MutableIntState holds the count as a primitive Int, so updates avoid boxing.
     */
    private lateinit var totalUnreadNotificationNumber: MutableIntState

    private lateinit var serverListSelectedProtocol: MutableIntState        //To Know the Selected Protocol
    private lateinit var serverListSelectedCategory: MutableState<ServerFilterCategory>     // For Categorizing the server list



    // Favourite Server List
    private lateinit var favouriteServerIDList : MutableState<List<FavouriteServerIDs>>
    private lateinit var dashboardBottomNav: MutableState<Short>
    private lateinit var dashboardDefaultProtocol: MutableIntState      // For Browsing Default Selected Protocol

    private lateinit var installedApplicationInfo : MutableState<List<InstalledApplication>>
    /**
     * SnapshotStateList lets Compose observe adds, removes and element changes without assigning a
     * new list.
     */
    private lateinit var lastConnectedServerList : SnapshotStateList<LastConnectedServerInfo>

    private lateinit var favouriteServerList : SnapshotStateList<LastConnectedServerInfo>
    /**
     * Each tab pairs a String with an ImageVector.
     */
    private lateinit var serverListTabs : SnapshotStateList<Pair<String, ImageVector>>
    private lateinit var lockPremiumServer : MutableState<Boolean>
    private lateinit var countryCodeNow: MutableState<String?>

    // ##################################################################################
    // ########################## Following portion for Otp Timer ################
    // ##################################################################################
    lateinit var _otpTimer : MutableStateFlow<TimerState>
    /**
     * Read-only view of _otpTimer; only the mutable flow accepts new TimerState values.
     */
    private lateinit var otpTimer: kotlinx.coroutines.flow.StateFlow<TimerState>
    /**
     * Null until a resend interval is assigned.
     */
    private var otpResendSecond : Int? = null
    /**
     * Keeping the Job lets a running OTP timer be cancelled; it stays null while no timer has been
     * launched.
     */
    private var jobOtpTimer: Job? = null


    // ##################################################################################
    // ########################## MyBase Definition #####################################
    // ##################################################################################

    private var awaitingUpgradeReturn: Boolean = false

    companion object {
        /**
         * 60_000 ms is one minute.
         */
        private const val PUSH_ID_LOGIN_TIMEOUT_MS: Long = 60_000L
        /**
         * Four delays in milliseconds: no wait, then 10 s, 30 s and 60 s.
         */
        private val PUSH_ID_REPORT_DELAYS_MS: List<Long> = listOf(0L, 10_000L, 30_000L, 60_000L)
    }

}
