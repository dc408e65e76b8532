/*
 * Holds the main screen state for the VPN app and runs its network and session work.
 * Compose-backed properties and StateFlows carry server lists, settings, notifications, IP
 * addresses, the OTP timer and page error messages. Public methods start coroutines in
 * viewModelScope for sign-in, sign-up, OTP, password reset, payment, banners and base-URL checks.
 * At construction seven repository flows are collected, each by a collector object that receives
 * this ViewModel, and the IP lookup starts. Most network methods show the progress bar, read the
 * URL and credentials from AppDataStore, send a Fuel POST inside checkConnectivityAndRun, hide the
 * bar in the callback, then pass a success to a suspend handler in a new coroutine.
 */
package com.braratec.secure.vpn.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material.icons.outlined.SmartDisplay
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.ViewComfyAlt
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.lifecycle.viewModelScope
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.Gson
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.FuelBaseConfig
import com.braratec.secure.vpn.data.models.InstalledApplicationInfo
import com.braratec.secure.vpn.data.models.LastConnectedServerInfo
import com.braratec.secure.vpn.data.models.LoggedUserType
import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.models.SingleNotification
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnServiceType
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.models.api_response.SignUpResponsePricePlan
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseServerCategory
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.INetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.INotificationRepository
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.FallbackProxyCdnEndpoints
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.data.util.PingHelper
import com.braratec.secure.vpn.ui.base.BaseViewModel
import com.braratec.secure.vpn.ui.theme.KloxTheme
import com.braratec.secure.vpn.ui.util.DeviceCountryCode
import com.braratec.secure.vpn.ui.util.DeviceIdUtils
import com.braratec.secure.vpn.ui.util.openUpgradePage
import com.braratec.secure.vpn.ui.util.rootedState
import com.braratec.secure.vpn.ui.util.showToast
import com.braratec.secure.vpn.ui.util.timer.TimerState
import com.braratec.secure.vpn.ui.util.timer.initTimer
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.sslwireless.sslcommerzlibrary.model.initializer.SSLCommerzInitialization
import com.sslwireless.sslcommerzlibrary.model.response.SSLCTransactionInfoModel
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz
import com.sslwireless.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener
import dagger.hilt.android.lifecycle.HiltViewModel
import java.security.MessageDigest
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/*
 * Holds the backing state and flows, and starts the coroutines that watch
 * VPN, network, app and notification data.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    val dataStore: AppDataStore,
    private var theVpnStatus: ITheVpnStatus,
    private var networkMonitoringRepository: INetworkMonitoringRepository,
    val appCurrentStatus: IAppStatus,
    val notificationRepository: INotificationRepository,
) : BaseViewModel() {

    // ##################################################################################
    // ########################## MyBase Declarations ###################################
    // ##################################################################################
    @Suppress("PropertyName")
    val TAG = "MainViewModel"


    // ##################################################################################
    // ########################## BuildConfig Declarations ###################################
    // ##################################################################################

    var pingPath = ""
    /**
     * Together with pingPath above, written only by checkIfBaseURLChangeRequired in the shown
     * code, before the base-URL check coroutine starts. Both keep the empty string until that
     * first call.
     */
    var randomID = ""


    // ##################################################################################
    // ########################## Land to Login declarations ////////////////////////////
    // ##################################################################################

    internal val _baseurlFixingStatus = MutableStateFlow(0)
    /**
     * Starts at 0, and searchForNewBaseUrl emits 2 before it searches the fallback hosts. Because
     * the mutable flow is internal, functions elsewhere in the module can also emit to it, and
     * observers see every change through this read-only view.
     */
    val baseurlFixingStatus = _baseurlFixingStatus.asStateFlow()

    // ##################################################################################
    // ########################## Utility Declarations ###################################
    // ##################################################################################
    /**
     * Starts as "en", the stored locale's default, until the stored language is read. If building
     * the flow throws, it falls back to a fixed flow that never emits anything else.
     */
    val currentLocale: Flow<String> = try {
        dataStore.appLocale.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), "en")
    } catch (e : Exception){
        MutableStateFlow("en")
    }
    /**
     * Backs applicationSettings. updateSplitTunnelSettings, moveToDashboard, moveToQuickAccessTab
     * and selectAServerAgainstSelectedProtocol all build new settings by copying whatever this
     * holds at call time, so a stale value here carries into the settings they write.
     */
    private val applicationSettingsState = mutableStateOf(ApplicationSettings())
    /**
     * The theme the user picked, or null while the app follows the system. It holds null until
     * the stored value arrives.
     */
    val selectedThemeName: StateFlow<String?> =
        dataStore.kloxThemeName.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)


    // ##################################################################################
    // ########################## PageErrorMessage Declarations #########################
    // ##################################################################################
    private val signInPageErrorMessageState = mutableStateOf("")
    private val signUpPageErrorMessageState = mutableStateOf("")
    private val resetPasswordPageErrorMessageState = mutableStateOf("")
    private val forgotPasswordPageErrorMessageState = mutableStateOf("")
    private val currentIpAddressState = mutableStateOf<String>("0.0.0.0")
    private val deviceLocationIpAddressState = mutableStateOf<String>("0.0.0.0")
    private val otpPageErrorMessageState = mutableStateOf("")
    private val signUpResponseDataState = mutableStateOf<SignUpResponseData?>(null)
    private val pingStatisticsState = mutableStateOf<PingHelper.PingStatistics?>(null)
    private val downloadUploadStatsState = mutableStateOf<DownloadUploadStats?>(null)
    /**
     * The VPN state starts as STOPPED, and the other nullable holders here start as null or empty,
     * so readers must cope with that until the collectors started in init deliver values.
     */
    private val vpnConnectivityStatusState = mutableStateOf<VpnConnectivityStatus>(VpnConnectivityStatus.STOPPED)
    private val networkStatusState = mutableStateOf<NetworkStatus?>(null)
    private val currentNavRouteState = mutableStateOf<String>("")
    private val loggedUserCredentialsState  = mutableStateOf<Pair<String, String>?>(null)
    private val applicationCurrentStatusState  = mutableStateOf<AppCurrentStatus?>(null)
    private val notificationPageControlRequestState  = mutableStateOf<String?>(null)
    private val notificationListState  = mutableStateOf<List<SingleNotification>>(listOf())
    /**
     * Kept in step with notificationList by getNotificationList; neither makeAllNotificationRead
     * nor any other shown method recounts it.
     */
    private val totalUnreadNotificationNumberState  = mutableIntStateOf(0)
    /**
     * 0 means no protocol filter in getFilteredVpnServerList; any other value keeps only servers
     * of that type, plus the OpenVPN exception described there.
     */
    private val serverListSelectedProtocolState = mutableIntStateOf(0)
    /**
     * null matches no branch of the category when in getFilteredVpnServerList, so no category
     * filter applies. updateServerListTab sets it to "All" when there are no favourites.
     */
    private val serverListSelectedCategoryState  = mutableStateOf<String?>(null)
    private val favouriteServerIDListState  = mutableStateOf<List<Int>>(listOf())
    private val dashboardBottomNavState = mutableStateOf("Home")
    /**
     * Starts at OPENCONNECT. createPrimarySettings and selectAServerAgainstSelectedProtocol use it
     * to pick the server type, separately from the list filter serverListSelectedProtocol.
     */
    private val dashboardDefaultProtocolState = mutableIntStateOf(VpnServiceType.OPENCONNECT)
    private val installedApplicationInfoState  = mutableStateOf<List<InstalledApplicationInfo>>(
        listOf()
    )

    /**
     * These three lists are cleared and refilled in place by the gather methods and
     * updateServerListTab. Because they are SnapshotStateList, composables reading them recompose
     * on each add or clear.
     */
    var lastConnectedServerList = SnapshotStateList<LastConnectedServerInfo>()
    var favouriteServerList = SnapshotStateList<LastConnectedServerInfo>()
    var serverListTabs = SnapshotStateList<Pair<String, ImageVector>>()

    private val lockPremiumServerState = mutableStateOf(false)
    private val countryCodeNowState = mutableStateOf<String?>("AQ")

    /**
     * Each property from here down delegates to a state holder declared above, so a read inside a
     * composable subscribes to that holder and any write triggers recomposition.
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

    // ##################################################################################
    // ########################## Following portion for Otp Timer ################
    // ##################################################################################
    internal val _otpTimer = MutableStateFlow(TimerState())
    /**
     * Ticks come from initTimer in startOtpTimer and reach _otpTimer through otpTimerCollector;
     * errors in the tick flow go to otpTimerCatchHandler.
     */
    val otpTimer = _otpTimer.asStateFlow()
    /**
     * Length of the resend countdown; startOtpTimer uses 10 whenever this is null.
     */
    private var otpResendSecond: Int? = 10
    /**
     * The running countdown. startOtpTimer checks it to decide whether to cancel it or to start a
     * new one.
     */
    private var jobOtpTimer: Job? = null
    /**
     * Both handlers hold this ViewModel and are created once, so every countdown started by
     * startOtpTimer reuses the same instances.
     */
    private val otpTimerCollector = OtpTimerCollector(this)
    private val otpTimerCatchHandler = OtpTimerCatchHandler(this)


    // ##################################################################################
    // ########################## MyBase Definition #####################################
    // ##################################################################################

    /**
     * Set when the upgrade page was opened; checked and cleared by
     * [refreshAfterUpgradeReturn].
     */
    private var awaitingUpgradeReturn = false

    /**
     * Each flow is collected in its own coroutine because collect suspends until its flow
     * completes, so one shared coroutine would stall at the first collector. All seven are
     * cancelled when viewModelScope ends.
     */
    init {
        viewModelScope.launch {
            theVpnStatus.getApplicationSettings().collect(AppSettingsCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            theVpnStatus.getCurrentStatus().collect(MainVmVpnStatusCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            theVpnStatus.getCurrentPingStatistics().collect(PingStatisticsCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            appCurrentStatus.getCurrentStatus().collect(AppStatusCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            networkMonitoringRepository.getConnectivityStatus().collect(MainVmNetworkStatusCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            // Only non-null push subscription ids reach OneSignalIdCollector; nulls from the
            // repository are dropped.
            notificationRepository.getPushSubscriptionIdUpdates().filterNotNull().collect(OneSignalIdCollector(this@MainViewModel))
        }

        viewModelScope.launch {
            appCurrentStatus.getSignUpResponse().collect(SignUpResponseCollector(this@MainViewModel))
        }

        // Starts the first IP lookup with no delay, after the collectors have been launched.
        whatIsMyIp()
    }

    companion object {
        /**
         * Upper bound for each login attempt in awaitLoginResult. A timed-out attempt counts as
         * one attempt and the loop moves on. The list below has seven entries, so there are at
         * most seven attempts and 56 000 ms of delay in total, not counting login time.
         */
        private const val PUSH_ID_LOGIN_TIMEOUT_MS: Long = 60_000L
        // Delay before each attempt to report the push ID; one attempt per entry.
        private val PUSH_ID_REPORT_DELAYS_MS = listOf(0L, 3_000L, 3_000L, 5_000L, 10_000L, 15_000L, 20_000L)
    }

    /**
     * Online unless the network watcher has reported no connection; before its first report the
     * status is unknown and requests go ahead.
     */
    override fun isConnected(): Boolean = networkStatus?.isNetworkConnected() ?: true

    /**
     * The write runs in viewModelScope and is cancelled if this ViewModel is cleared before it
     * finishes. Null goes back to following the system theme.
     */
    fun selectTheme(theme: KloxTheme?) {
        viewModelScope.launch {
            selectTheme(theme, this@MainViewModel)
        }
    }

    /**
     * Returns nothing. It loads the stored credentials into loggedUserCredentials and sets
     * _unauthorized to the inverse of the stored login flag; observers react through those two
     * values.
     */
    fun isLoggedIn(){
        viewModelScope.launch {
            val loggedEmail = dataStore.getUserName()
            val loggedPassword = dataStore.getUserPassword()
            loggedUserCredentials = Pair(loggedEmail,loggedPassword)
            _unauthorized.value = !dataStore.isLoggedIn()
        }
    }

    /**
     * Parses the stored login JSON with Gson, then stores the same object both locally and in
     * appCurrentStatus, so the screens and the shared status see one instance.
     */
    suspend fun loadLoginResponse(){
        val signUpResponseData = Gson().fromJson(dataStore.getLoginResponse(), SignUpResponseData::class.java)
        this.signUpResponseData = signUpResponseData
        appCurrentStatus.updateSignUpResponse(signUpResponseData)
    }

    // Functions

    fun googleSignUp(context: Context, redirectFrom: String) {
        // Unlike the network methods, this shows the bar as cancellable; nothing in this method
        // hides it again.
        showProgressBar(true)
        val credentialManager = CredentialManager.create(context)

        // SHA-256 hex digest of a random UUID, used as the sign-in nonce
        val rawNonce = UUID.randomUUID().toString()
        val bytes: ByteArray = rawNonce.toByteArray()
        val md: MessageDigest = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters. For
        // example byte 10 gives "0a", and byte -1 gives "ff", because %02x formats a Byte as an
        // unsigned 8-bit value.
        val hashedNonce = digest.fold("") { str, it -> str + "%02x".format(it) }

        // The option carries the server client id constant and the hashed nonce, and the request
        // at the next step wraps only this one option.
        val googleIdOption = GetSignInWithGoogleOption.Builder(GOOGLE_SERVER_CLIENT_ID)
            .setNonce(hashedNonce)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()
        // getCredential suspends, so it runs in viewModelScope and is cancelled when the ViewModel
        // is cleared. The Google id then signs in through tryToLogin.
        viewModelScope.launch {
            googleSignUp(credentialManager, context, request)
        }

    }

    fun handleSignIn(result: GetCredentialResponse) {
        // Only logs which credential kind arrived; none of the branches signs in or changes state.
        when (val credential = result.credential) {
            is PublicKeyCredential -> {
                Log.e(TAG, "PublicKeyCredential")
            }

            is PasswordCredential -> {
                Log.e(TAG, "PasswordCredential")
            }

            is CustomCredential -> {
                Log.e(TAG, "CustomCredential")
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    Log.e(TAG, "GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
                } else {
                    // Catch any unrecognized custom credential type here.
                    Log.e(TAG, "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential")
            }
        }
    }

    /**
     * The unread count treats both false and null is_read as unread. For example, entries with
     * is_read true, false and null give 2.
     */
    fun getNotificationList() {
        viewModelScope.launch {
            notificationList = dataStore.getNotificationList()
            totalUnreadNotificationNumber = notificationList.filter { it.is_read != true }.size
        }
    }

    /**
     * Every call launches another collector on the same flow, so calling it twice leaves two
     * coroutines that both deliver stats until viewModelScope ends.
     */
    internal fun getConnectedVpnDownUpStats() {
        viewModelScope.launch {
            theVpnStatus.getDownUpStats().collect(DownUpStatsCollector(this@MainViewModel))
        }
    }

    /**
     * With a delay, the lookup waits that many milliseconds first; for example whatIsMyIp(2000)
     * runs updateWhatIsMyIp about two seconds later.
     */
    internal fun whatIsMyIp(_delay: Long? = null) {
        viewModelScope.launch {
            if (_delay != null) {
                delay(_delay)
            }
            updateWhatIsMyIp()
        }
    }

    /**
     * Rebuilds the tabs in a fixed order. With favourites, a free user gets Favourite, All, Free,
     * Streaming, Gaming; without favourites the category is forced to "All" and the first tab is
     * All. userType defaults to 0 when there is no sign-up data.
     */
    private fun updateServerListTab() {
        serverListTabs.clear()
        if (favouriteServerIDList.isNotEmpty()) {
            serverListTabs.add(Pair("Favourite", Icons.Filled.StarOutline))
            serverListTabs.add(Pair("All", Icons.Outlined.ViewComfyAlt))
        } else {
            serverListSelectedCategory = "All"
            serverListTabs.add(Pair("All", Icons.Outlined.ViewComfyAlt))
        }
        val userType: Int = signUpResponseData?.userType ?: 0
        if (userType == LoggedUserType.FREE_USER) {
            serverListTabs.add(Pair("Free", Icons.Outlined.SmartDisplay))
        }
        serverListTabs.add(Pair("Streaming", Icons.Outlined.SmartDisplay))
        serverListTabs.add(Pair("Gaming", Icons.Outlined.SportsEsports))
    }

    /**
     * Returns servers grouped by country after applying search, protocol and category filters. The
     * list is empty when signUpResponseData or its servers are null.
     */
    fun getFilteredVpnServerList(searchString: String?): List<SignUpResponseServerCategory> {
        val returnList: MutableList<SignUpResponseServerCategory> = ArrayList()
        val newList: MutableMap<String, MutableList<ServerInformation>> = HashMap()

        // sortedBy places servers with a null priority first, and each country list keeps this
        // ascending order. The order of the returned countries follows HashMap iteration instead.
        signUpResponseData?.servers?.sortedBy { it?.priority }?.forEach { server: ServerInformation? ->
            if (server == null) return@forEach

            // The search is a case-insensitive substring match on country or server name. For
            // example "ger" keeps a server in "Germany". A null or empty search keeps everything.
            if (!searchString.isNullOrEmpty()) {
                if (server.countryName?.lowercase(Locale.ROOT)
                        ?.contains(searchString.lowercase(Locale.ROOT)) != true && server.serverName?.lowercase(Locale.ROOT)
                        ?.contains(searchString.lowercase(Locale.ROOT)) != true
                ) {
                    return@forEach
                }
            }

            // A server passes when no protocol is chosen or its type matches. When OpenVPN TCP is
            // chosen, an OpenVPN UDP server also passes if it has a non-empty config, and the
            // reverse holds as well. Every other mismatch is dropped.
            if (serverListSelectedProtocol != 0 && server.type != serverListSelectedProtocol) {
                if (serverListSelectedProtocol == VpnServiceType.OPENVPN_TCP || serverListSelectedProtocol == VpnServiceType.OPENVPN_UDP) {
                    if (server.type == VpnServiceType.OPENVPN_TCP || server.type == VpnServiceType.OPENVPN_UDP) {
                        if ((server.config ?: "").isEmpty()) {
                            return@forEach
                        }
                    } else {
                        return@forEach
                    }
                } else {
                    return@forEach
                }
            }
            // Only these four names filter; "All", null or any other value keeps every server that
            // got this far. Each flag must equal exactly 1, and null counts as 0.
            when (serverListSelectedCategory) {
                "Favourite" -> {
                    if (!favouriteServerIDList.contains(server.ipId)) {
                        return@forEach
                    }
                }

                "Gaming" -> {
                    if ((server.isGaming ?: 0) != 1) {
                        return@forEach
                    }
                }

                "Streaming" -> {
                    if ((server.isOnlineStream ?: 0) != 1) {
                        return@forEach
                    }
                }

                "Free" -> {
                    if ((server.isFree ?: 0) != 1) {
                        return@forEach
                    }
                }
            }

            // Servers without a country name are grouped under the empty-string key.
            if (!newList.containsKey(server.countryName ?: "")) {
                newList[server.countryName ?: ""] = ArrayList()
            }

            newList[server.countryName ?: ""]?.add(server)
        }

        // Entries with these four keys are dropped from the result even though their servers
        // passed every filter.
        for (singleObject: MutableMap.MutableEntry<String, MutableList<ServerInformation>> in newList.entries) {
            // Ignore specific country names
            when (singleObject.key) {
                "High Speed Server", "Gaming Server", "Streaming Server", "Ad Blocker Server" -> continue
                else -> {
                    // The short code and priority come from the country's first server, which is
                    // its lowest priority after the sort. A null priority becomes 1 and a null
                    // code becomes "".
                    returnList.add(
                        SignUpResponseServerCategory(
                            singleObject.key, singleObject.value.first().countryShortCode ?: "",
                            singleObject.value.first().priority ?: 1, singleObject.value
                        )
                    )
                }
            }
        }

        return returnList
    }

    internal fun createPrimarySettings(signupResponse: SignUpResponseData?) {
        // The candidates come from signUpResponseData and the current protocol and category
        // filters, not from the signupResponse argument. That argument only decides the free-only
        // rule below.
        var trackingList = getFilteredVpnServerList(null)
        Log.i(
            TAG,
            "trackingList getFilteredVpnServerList ${trackingList.size} Dashboard Protocol $dashboardDefaultProtocol"
        )

        var tracking = false
        // If no server matches, appSetting stays as the default ApplicationSettings(), and that
        // default is what gets written at the end.
        var appSetting: ApplicationSettings = ApplicationSettings()

        for (serverInformation in trackingList) {
            Log.i(TAG, "trackingList Server Count : ${serverInformation.server_list.size}")
            if (tracking) break
            for (server in serverInformation.server_list) {
                if (!tracking) {
                    // A userType of 3 or an expired user limits the choice to servers with isFree
                    // equal to 1. A missing userType counts as 0 and a missing expiry flag as
                    // false.
                    val userType: Int = signupResponse?.userType ?: 0
                    val isUserExpired: Boolean = signupResponse?.userInfo?.isUserExpired ?: false
                    if (userType == 3 || isUserExpired) {
                        if ((server.isFree ?: 0) != 1) {
                            continue
                        }
                    }
                    Log.i(TAG, "Server Type: ${server.type}, Protocol: $dashboardDefaultProtocol")
                    // The first server in list order whose type equals dashboardDefaultProtocol
                    // wins. Once tracking is true, the inner loop only runs out its remaining
                    // items and the outer loop breaks.
                    if (server.type != null && dashboardDefaultProtocol == server.type) {
                        Log.i(TAG, "Selected Server Name: ${server.serverName}")
                        Log.i(TAG, "Selected Server Country Name: ${server.countryName}")
                        Log.i(TAG, "Selected Server Ip: ${server.ip}")
                        Log.i(TAG, "Selected Server IpId: ${server.ipId}")
                        Log.i(TAG, "Selected Server vpnServerId: ${server.vpnServerId}")

                        // Create a new settings
                        val splitTunnelSettings = applicationSettings.splitTunnelSettings
                        // The current split-tunnel settings carry over; when there are none, the
                        // new settings default to ALL_UNDER_VPN.
                        appSetting = if (splitTunnelSettings != null) {
                            ApplicationSettings(
                                server, splitTunnelSettings
                            )
                        } else {
                            ApplicationSettings(
                                server, SplitTunnelConfigs(
                                    SplitTunnelStatus.ALL_UNDER_VPN
                                )
                            )
                        }

                        tracking = true
                    }
                }
            }
        }

        // Update the application setting
        theVpnStatus.updateApplicationSettings(appSetting)
    }

    // ---------------------- Functions ----------------------------------------------------------

    @SuppressLint("LogNotTimber")
    fun selectAServerAgainstSelectedProtocol() {
        // Shuffling reorders the countries only, so the pick is the first server of the protocol
        // in a randomly ordered country. Inside that country, priority order still decides. If no
        // server matches, nothing is written.
        val list = getFilteredVpnServerList(null).shuffled().shuffled()

        Log.i(TAG, "selectAServerAgainstSelectedProtocol getFilteredVpnServerList ${list.size} Dashboard Protocol ${dashboardDefaultProtocol}")

        var isServerAvailable = false

        for (category in list) {
            Log.i(TAG, "selectAServerAgainstSelectedProtocol Server Count : ${category.server_list.size}")
            if (isServerAvailable) break

            for (server in category.server_list) {
                if (!isServerAvailable) {
                    Log.i(TAG, "Server Type: ${server.type}, Protocol: $dashboardDefaultProtocol")
                    if (dashboardDefaultProtocol == server.type) {
                        Log.i(TAG, "Selected Server Name: ${server.serverName}")
                        Log.i(TAG, "Selected Server Country Name: ${server.countryName}")
                        Log.i(TAG, "Selected Server Ip: ${server.ip}")
                        Log.i(TAG, "Selected Server IpId: ${server.ipId}")
                        Log.i(TAG, "Selected Server vpnServerId: ${server.vpnServerId}")

                        // Copies the current settings and swaps only the server, so split-tunnel
                        // and other fields stay as they are.
                        val updatedSettings = applicationSettings.copy(selectedServer = server)
                        theVpnStatus.updateApplicationSettings(updatedSettings)

                        isServerAvailable = true
                    }
                }

            }
        }
    }


    /**
     * The toast appears only when a context is given; the settings are written in every case.
     */
    fun updateUserSettings(context: Context? = null, settings: ApplicationSettings) {
        if(context != null) {
            showToast(context, "New Configuration will apply after reconnection", Toast.LENGTH_LONG)
        }
        theVpnStatus.updateApplicationSettings(settings)
    }



    fun updateSplitTunnelSettings(splitTunnelConfigs: SplitTunnelConfigs? = null, context: Context? = null) {
        splitTunnelConfigs?.let {
            // The same type is written twice: first with an empty package list, then with the
            // given list, or an empty one when it is null. A null argument skips all of this,
            // toast included.
            val settingsReset = applicationSettings.copy(
                splitTunnelSettings = SplitTunnelConfigs(
                    type = it.type,
                    packageNameList = emptyList()
                )
            )
            updateUserSettings(settings = settingsReset)

            val updatedSettings = applicationSettings.copy(
                splitTunnelSettings = SplitTunnelConfigs(
                    type = it.type,
                    packageNameList = it.packageNameList ?: emptyList()
                )
            )
            updateUserSettings(settings = updatedSettings)


            if(context != null) {
                showToast(context, "New Configuration will apply after reconnection", Toast.LENGTH_LONG)
            }
        }

    }

    /**
     * Does nothing and never calls result when signUpResponseData has no sslCommerzConfig.
     * Otherwise it opens the SSLCommerz payment sheet for the plan in USD and reports the outcome
     * through result.
     */
    @SuppressLint("LogNotTimber")
    fun showSslCommerzDialog(selectedPlan: SignUpResponsePricePlan?, context: Context, result: ((Boolean) -> Unit)? = null) {
        signUpResponseData?.sslCommerzConfig?.let {
            val currentTime = System.currentTimeMillis()
            val selectedPlanId = selectedPlan?.id ?: "0"
            val userName = loggedUserCredentials?.first
            val transactionID = "Klox${currentTime}PP${selectedPlanId}UU$userName"


            Log.i(TAG, "Store ID: |-${it.storeId}-|")
            Log.i(TAG, "Sandbox mode: ${it.isSandbox}")
            Log.i(TAG, "Transaction Number: $transactionID")
            Log.i(TAG, "Selected Plan Price: USD  ${selectedPlan?.price ?: 0.0}")

            // The price defaults to 0.0. isSandbox true or null selects "TESTBOX", and only an
            // explicit false selects "LIVE".
            val sslCommerzInitialization = SSLCommerzInitialization(
                it.storeId, it.storePassword, (selectedPlan?.price ?: 0.0),
                "USD", transactionID,
                "Service", if(it.isSandbox != false){"TESTBOX"} else {"LIVE"}
            )

            IntegrateSSLCommerz
                .getInstance(context)
                .addSSLCommerzInitialization(sslCommerzInitialization)
                .buildApiCall(object : SSLCTransactionResponseListener{
                    override fun transactionSuccess(info: SSLCTransactionInfoModel?) {

                        // A success with a transaction id is confirmed with the backend, and
                        // result gets that answer. Without an id, the session is refreshed and
                        // result gets true straight away.
                        if (info != null && info.tranId != null){
                            paymentVerification(info.tranId, info.currencyAmount) {isSuccess ->
                                result?.invoke(isSuccess)
                            }
                        }
                        else {
                            refreshUserSession()
                            result?.invoke(true)
                        }
                    }

                    // A failure and a user close both report false.
                    override fun transactionFail(info: String?) {
                        result?.invoke(false)
                    }

                    override fun closed(p0: String?) {
                        result?.invoke(false)
                    }
                })
        }
    }



    // ----------------------- Network Calls ------------------------------------------------------
    // ----------------------------------------------------------------------------------------------------------------

    @SuppressLint("LogNotTimber")
    fun paymentVerification(transactionId: String, price: String, responseResult : ((isSuccess : Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            // Uses the temporary base URL, as the sign-up and OTP calls do, while
            // gatherBannerDetails uses the regular one.
            val baseUrl = dataStore.getTempBaseUrl()
            showProgressBar()
            val userName: String = dataStore.getUserName()
            val password: String = dataStore.getUserPassword()
            val deviceId: String = dataStore.getDeviceID()
            // When the connectivity check fails, only the progress bar is hidden; responseResult
            // is not called on that path.
            checkConnectivityAndRun(ifFailed = { hideProgressBar() }) {

                "${baseUrl}v1/app/payment/verification".httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(
                        JSONObject().apply{
                            put("username", userName)
                            put("password", password)
                            put("tran_id" , transactionId)
                            put("price", price)
                            put("device_id", deviceId)
                            put("device_type", "1")
                            put("application_id", "YOUR_APPLICATION_ID")
                            put("application_version", "1.1.1")
                            put("application_version_code", 7)
                            put("vpnAppVersion", "1.1.1 (7)")
                        }.toString()
                    )
                    .responseString { request, response, result ->
                        hideProgressBar()
                        when (result) {
                            is Result.Failure -> {
                                // The exception is cast to FuelError for its message, and the
                                // caller gets false.
                                val ex: FuelError = result.getException() as FuelError
                                Log.d(TAG, ex.message ?: "")
                                responseResult?.invoke(false)
                            }
                            is Result.Success -> {
                                // verifyPayment is a suspend function, so it needs a coroutine;
                                // the Fuel callback itself is not one.
                                viewModelScope.launch {
                                    verifyPayment(result = result,
                                                                model = this@MainViewModel,
                                                                responseResult = responseResult)
                            } }
                        }
                    }
            }
        }
    }


    fun updateAppSettingsNoOp(context: Context? = null, settings: ApplicationSettings, initiateConnection: Boolean = false) {
        // The launched coroutine does no work; the given settings are not applied here.
        viewModelScope.launch {
            runUpdateAppSettingsNoOp()
        }

    }

    // ----------------------------------------------------------------------------------------------------------------
    // ------------ Get Banner Api -------------------------

    fun gatherBannerDetails() {
        viewModelScope.launch {
            // Unlike the other requests, this one shows no progress bar, and a failed response is
            // ignored without logging.
            val baseUrl = dataStore.getBaseUrl()
            checkConnectivityAndRun {

                "${baseUrl}v1/app/banners".httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(
                        JSONObject().apply{
                            // Android's JSONObject.put removes the key when the value is null, so
                            // without sign-up data the body carries only application_id.
                            put("user_type", signUpResponseData?.userType)
                            put("application_id", "YOUR_APPLICATION_ID")
                        }.toString()
                    )
                    .responseString { request, response, result ->
                        when (result) {
                            is Result.Failure -> {}
                            is Result.Success -> {
                                // Handling runs in a new coroutine so handleBannerDetailsResponse
                                // can suspend.
                                viewModelScope.launch {
                                    handleBannerDetailsResponse(result = result)
                                } }
                        }
                    }
            }
        }
    }

    /**
     * Reports a OneSignal push ID by logging in again with the stored
     * credentials, retrying after each delay until the backend has accepted
     * the ID or there is no active session.
     */
    suspend fun reportPushSubscriptionIdWithRetries(id: String) {
        // The first entry is 0, so the first attempt runs at once. Later attempts wait 3, 3, 5,
        // 10, 15 and 20 seconds before they start.
        PUSH_ID_REPORT_DELAYS_MS.forEachIndexed { attempt, delayMs ->
            if (delayMs > 0) delay(delayMs)
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()
            // Credentials are read again on every attempt. A logout between attempts clears the
            // access token, and that stops the loop here.
            if (dataStore.getAccessToken().isNullOrEmpty() || username.isEmpty() || password.isEmpty()) {
                Log.i(TAG, "OneSignal ID $id not sent: no active session. Next login carries it")
                return
            }
            // The login result itself is not used; success is judged only by whether the
            // repository now marks the id as reported.
            awaitLoginResult(username, password)
            if (notificationRepository.isPushSubscriptionIdReported()) {
                Log.i(TAG, "OneSignal ID $id sent to backend on attempt ${attempt + 1}")
                return
            }
            Log.w(TAG, "OneSignal ID $id not accepted on attempt ${attempt + 1}")
        }
        // Reached only when all seven attempts ran without the id being accepted.
        Log.w(TAG, "OneSignal ID $id still unsent after ${PUSH_ID_REPORT_DELAYS_MS.size} attempts; leaving it to the next login")
    }

    private suspend fun awaitLoginResult(username: String, password: String) {
        // The wait ends when LoginResultCallback resumes cont or after 60 000 ms, whichever comes
        // first. A timeout cancels only this wait; the request that tryToLogin launched in
        // viewModelScope is not its child and keeps running.
        withTimeoutOrNull(PUSH_ID_LOGIN_TIMEOUT_MS) {
            suspendCancellableCoroutine<Boolean> { cont ->
                tryToLogin(
                    username = username,
                    password = password,
                    responseResult = LoginResultCallback(cont),
                    showInProgress = false,
                    navigateOnSuccess = false,
                )
            }
        }
    }

    /**
     * All arguments go through unchanged to runTryToLogin inside one viewModelScope coroutine. The
     * optional delay runs before anything else, including the logged-in check for
     * afterConnectedCall.
     */
    fun tryToLogin(
        username: String,
        password: String,
        useBaseUrl: Boolean = false,
        createInitialSettings: Boolean = false,
        doDirectSignup: Boolean? = false,
        isGoogleRequest: Boolean? = false,
        responseResult: ((Boolean) -> Unit)? = null,
        showInProgress: Boolean = true,
        delayForHttpCallMS: Long? = null,
        afterConnectedCall: Boolean = false,
        navigateOnSuccess: Boolean = true,
    ) {
        viewModelScope.launch {
            delayForHttpCallMS?.let { delay(it) }
            // The refresh made once connected may come due after a logout; it would sign the
            // user back in.
            if (afterConnectedCall && !dataStore.isLoggedIn()) return@launch
            runTryToLogin(
                showInProgress = showInProgress,
                useBaseUrl = useBaseUrl,
                username = username,
                password = password,
                isGoogleRequest = isGoogleRequest,
                afterConnectedCall = afterConnectedCall,
                doDirectSignup = doDirectSignup,
                responseResult = responseResult,
                createInitialSettings = createInitialSettings,
                navigateOnSuccess = navigateOnSuccess,
            )
        }
    }

    /**
     * Uses the tryToLogin defaults, so the progress bar shows and navigation on success stays
     * enabled, unlike refreshUserSession.
     */
    fun reloadServerList() {
        viewModelScope.launch {
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()
            tryToLogin(username, password)
        }
    }

    /**
     * Open the upgrade page in the system browser and flag the session as
     * awaiting a refresh for when the user returns.
     */
    fun startUpgradeFlow(context: Context) {
        // The flag is set only when the page actually opened, so a failed open never triggers a
        // refresh later.
        if (openUpgradePage(context)) {
            awaitingUpgradeReturn = true
        } else {
            context.showToast("No browser available to open the payment page")
        }
    }

    /**
     * Call when the app returns to the foreground. If an upgrade was started,
     * refresh the user session once.
     */
    fun refreshAfterUpgradeReturn() {
        // The flag is cleared before the refresh starts, so repeated foreground events trigger at
        // most one refresh for each upgrade opened.
        if (!awaitingUpgradeReturn) return
        awaitingUpgradeReturn = false
        Log.i(TAG, "Back from the payment page — refreshing the session")
        refreshUserSession()
    }

    /**
     * A quiet login with the stored credentials: no progress bar and no navigation. onComplete
     * gets false at once when either credential is empty; otherwise it is passed to tryToLogin as
     * its responseResult.
     */
    fun refreshUserSession(onComplete: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()
            if (username.isEmpty() || password.isEmpty()) {
                Log.w(TAG, "Session refresh skipped: no stored credentials")
                onComplete?.invoke(false)
                return@launch
            }
            tryToLogin(username, password, responseResult = onComplete, showInProgress = false, navigateOnSuccess = false)
        }
    }

    /**
     * Passes the status straight to the shared IAppStatus; this class keeps no copy of its own.
     */
    fun updateAppCurrentStatus(status: AppCurrentStatus) {
        appCurrentStatus.updateCurrentStatus(status)
    }

    /**
     * Runs countryCodeLookup in viewModelScope, so it is cancelled if the ViewModel is cleared.
     */
    fun getCountryCode(context: Context) {
        viewModelScope.launch {
            countryCodeLookup(context)
        }
    }

    fun tryToSignUp(
        context: Context,
        username: String,
        password: String,
        needEmailVerification: Boolean = true,
    ) {
        // The progress bar is shown before the suspend reads, so it stays visible while the URL,
        // device id, country and push id are fetched.
        viewModelScope.launch {
            showProgressBar()
            val passedTempBaseUrl = dataStore.getTempBaseUrl()
            val passedDeviceId = dataStore.getDeviceID()
            val passedCountry = DeviceCountryCode.getCountryCode(context)
            // The push id is resolved before the request so the backend can link it at sign-up.
            val passedOneSignalId = notificationRepository.resolvePushSubscriptionId()

            checkConnectivityAndRun(
                ifFailed = {
                    hideProgressBar()
                },
            ) {
                val api = "${passedTempBaseUrl}v1/app/sign-up"

                val url = api.httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")


                val params = JSONObject()
                // Both password fields get the same trimmed value, and leading or trailing spaces
                // in the username and password are removed before sending.
                params.put("username", username.trim())
                params.put("password", password.trim())
                params.put("password_confirmation", password.trim())
                // The flag travels as the string "1" or "0", not as a JSON boolean.
                params.put("enable_email_verification", if (needEmailVerification) "1" else "0")
                params.put("onesignal_push_subscription_id", passedOneSignalId)
                params.put(
                    "application_id",
                    "YOUR_APPLICATION_ID"
                )
                params.put("last_login_ip", deviceLocationIpAddress)
                params.put("udid", passedDeviceId)
                params.put("country", passedCountry)
                params.put("device_id", passedDeviceId)
                params.put("device_type", "1")
                params.put("application_version", "1.1.1")
                params.put("application_version_code", 7)
                params.put("vpnAppVersion", "1.1.1 (7)")
                params.put("brand", Build.MANUFACTURER)
                params.put("model", Build.MODEL)
                params.put("osName", "Android")
                params.put("osVersion", Build.VERSION.RELEASE)
                params.put("osPlatform", Build.CPU_ABI)

                params.put("isRooted", rootedState)



                // The bar is hidden on both outcomes. A failure is only logged, with no error
                // message set and no callback.
                url.jsonBody(params.toString()).responseString { _, _, result ->

                    // hide progressbar
                    hideProgressBar()

                    when (result) {
                        is Result.Failure -> {
                            val ex = result.getException()
                            Log.d(TAG, ex.message ?: "")
                        }
                        is Result.Success -> {
                            viewModelScope.launch {
                                runTryToSignUpResult(
                                    username,
                                    password,
                                    result,
                                    needEmailVerification,
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // for forgot password
    // ----------------------------------------------------------------
    fun requestForgotPasswordOtp(username: String) {
        // Requests a reset code for the given username. The progress bar is hidden in the response
        // callback on both outcomes, and a success goes to handleForgotPasswordOtpResponse.
        viewModelScope.launch {
            showProgressBar()
            val baseUrl = dataStore.getTempBaseUrl()

            // ifFailed hides the progress bar shown above, so a connectivity failure does not leave it
            // visible.
            checkConnectivityAndRun(ifFailed = { hideProgressBar() }) {

                val path = "v1/app/reset-password-token-request"
                val url = "$baseUrl$path"

                url.httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(JSONObject().apply {
                        put("username", username)
                        put("application_id", "YOUR_APPLICATION_ID")
                        put("verification_type", "2")
                    }.toString())
                    .responseString { _, _, result ->
                        hideProgressBar()
                        when (result) {
                            is Result.Failure -> {
                                val ex = result.getException()
                                Log.d(TAG, ex.message ?: "")
                            }
                            is Result.Success -> {
                                viewModelScope.launch {
                                    handleForgotPasswordOtpResponse(this@MainViewModel, username, result)
                                }
                            }
                        }
                    }
            }
        }
    }

    fun resendOtpCode(askedFor: String) {
        viewModelScope.launch {
            showProgressBar()
            val baseUrl = dataStore.getTempBaseUrl()
            // Both credentials come from storage, not from the caller, so the stored username must
            // already be set before a resend.
            val username = dataStore.getUserName()
            val password = dataStore.getUserPassword()

            checkConnectivityAndRun(ifFailed = { hideProgressBar() }) {

                // Only "sign_up" uses the email verification path; "forgot_pass" and any other
                // value use the reset token path.
                val path = if (askedFor == "sign_up") {
                    "v1/app/resend-email-verification"
                } else if (askedFor == "forgot_pass") {
                    "v1/app/reset-password-token-request"
                } else {
                    "v1/app/reset-password-token-request"
                }
                val url = "$baseUrl$path"

                url.httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(JSONObject().apply {
                        put("username", username)
                        put("password", password)
                        put("application_id", "YOUR_APPLICATION_ID")
                        put("verification_type", "2")
                    }.toString())
                    .responseString { _, _, result ->
                        hideProgressBar()
                        when (result) {
                            is Result.Failure -> {
                                val ex = result.getException()
                                Log.d(TAG, ex.message ?: "")
                            }
                            is Result.Success -> {
                                // On success the resend countdown starts again.
                                startOtpTimer()
                                viewModelScope.launch {
                                    handleResendOtpResponse(result, this@MainViewModel)
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * The username comes from storage and the code from the caller. SubmitOtpCodeHandler is built
     * with the response and askedFor, then invoked at once inside a new coroutine.
     */
    fun submitOtpCode(askedFor: String, otp: String) {
        viewModelScope.launch {
            showProgressBar()
            val baseUrl = dataStore.getTempBaseUrl()
            val username = dataStore.getUserName()

            checkConnectivityAndRun(ifFailed = { hideProgressBar() }) {

                val path = "v1/app/token-verification"
                val url = "$baseUrl$path"

                url.httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(JSONObject().apply {
                        put("username", username)
                        put("token", otp)
                        put("application_id", "YOUR_APPLICATION_ID")

                        if (askedFor == "sign_up"){
                            put("token_type", "1")
                        } else {
                            put("token_type", "1")
                        }
                    }.toString())
                    .responseString { _, _, result ->
                        hideProgressBar()
                        when (result) {
                            is Result.Failure -> {
                                val ex = result.getException()
                                Log.d(TAG, ex.message ?: "")
                            }
                            is Result.Success -> {
                                viewModelScope.launch {
                                    SubmitOtpCodeHandler(result, this@MainViewModel, askedFor)()
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Sends the new password as both password and confirmation, for the username held in storage.
     */
    fun resetPassword(password: String) {
        viewModelScope.launch {
            showProgressBar()
            val baseUrl = dataStore.getTempBaseUrl()
            val username = dataStore.getUserName()

            checkConnectivityAndRun(ifFailed = { hideProgressBar() }) {

                val path = "v1/app/reset-password"
                val url = "$baseUrl$path"

                url.httpPost()
                    .useHttpCache(false)
                    .header(FuelBaseConfig.cacheControlHeaders)
                    .header("Content-Type" to "application/json")
                    .jsonBody(JSONObject().apply {
                        put("username", username)
                        put("password", password)
                        put("password_confirmation", password)
                    }.toString())
                    .responseString { _, _, result ->
                        hideProgressBar()
                        when (result) {
                            is Result.Failure -> {
                                val ex = result.getException()
                                Log.d(TAG, ex.message ?: "")
                            }
                            is Result.Success -> {
                                viewModelScope.launch {
                                    handleResetPasswordResponse(this@MainViewModel, password, result)
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Only the access token is cleared, and the stored username and password stay. The clear
     * finishes before the splash route is emitted, so the splash screen already sees the token as
     * gone.
     */
    fun doLogout(){
        with(viewModelScope) {
            launch {
                dataStore.clearAccessToken();
                _navigateTo.emit("splash_screen_page");
            }
        }
    }

    /**
     * The id is created or read and stored through the data store; the returned value is not used
     * here.
     */
    suspend fun setDeviceID(context:Context) {
        DeviceIdUtils.getOrCreateDeviceId(context,dataStore);
    }

    /**
     * The status, randomID and pingPath are set only when the connectivity check runs its block;
     * otherwise nothing changes.
     */
    fun checkIfBaseURLChangeRequired(_randomID: String){

        checkConnectivityAndRun(){
            updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXING_ON_PROCESS);
            randomID = _randomID;
            // For example time 123 and id "abc" give "ping.php?nocache=123&device_id=abc". The
            // timestamp changes on every call.
            pingPath ="ping.php?nocache="+System.currentTimeMillis()+"&device_id="+_randomID;
            viewModelScope.launch {
                checkBaseUrlChange(_randomID);
            }
        }
    }

    /**
     * Switches to Dispatchers.IO for the blocking request and returns whatever string the task
     * produces.
     */
    internal suspend fun makeRequestWithTimeout(currentBaseUrl: String ): String{
        return withContext(Dispatchers.IO) {
            makeRequestWithTimeoutTask(currentBaseUrl);
        };
    }

    /**
     * Any exception from the search is logged and dropped, so the caller is not told about the
     * failure through this method.
     */
    internal fun searchForNewBaseUrl() {
        viewModelScope.launch {
            val endPoints = FallbackProxyCdnEndpoints.list();
            try {
                // Status 2 marks the search of the fallback hosts; the search itself ends with 10.
                _baseurlFixingStatus.emit(2);
                updateAppCurrentStatus(AppCurrentStatus.BASE_URL_FIXING_ON_PROCESS);
                Log.d(TAG, "SplashViewModel: -> We are On NextPhase")
                lookForValidEndPoint(endPoints);
            }catch (e: Exception) {
                Log.d(TAG, "SplashViewModel: Error occurred: ${e.message}");
            }
        }
    }

    /**
     * updatedEndpoints starts empty and goes to lookForValidEndPointTask with the endpoint list
     * and this ViewModel.
     */
    private suspend fun lookForValidEndPoint(endpoints:List<String>) {
        val updatedEndpoints = mutableListOf<Request>();
        // coroutineScope returns only after every child started by the task finishes, and a
        // failing child fails this call.
        coroutineScope {
            lookForValidEndPointTask(endpoints, this@MainViewModel, updatedEndpoints);
        }
    }

    /**
     * tryCancel(true) is called on every request in the list in turn.
     */
    internal fun cancelAllRequests( requests: List<Request>) {
        for (request in requests) {
            request.tryCancel(true)
        }
    }



    /**
     * With no earlier job, or one that has completed, a new countdown of otpResendSecond seconds
     * starts and is stored in jobOtpTimer.
     */
    private fun startOtpTimer(){
        jobOtpTimer?.run {
            if (!this.isCompleted) {
                // A running timer is cancelled and forgotten
                jobOtpTimer?.cancel()
                jobOtpTimer = null
            }else{
                jobOtpTimer = viewModelScope.launch {
                    initTimer(otpResendSecond ?: 10){ eachTickSeconds ->
                        TimerState(eachTickSeconds, otpResendSecond?: 10)
                    }.catch { otpTimerCatchHandler(this, it) }.collect(otpTimerCollector)
                }
            }
        } ?: run {
            jobOtpTimer = viewModelScope.launch {
                initTimer(otpResendSecond ?: 10){ eachTickSeconds ->
                    TimerState(eachTickSeconds, otpResendSecond?: 10)
                }.catch { otpTimerCatchHandler(this, it) }.collect(otpTimerCollector)
            }
        }
    }

    /**
     * Sets the visibility flag and the cancellable flag together; hideProgressBar resets both.
     */
    fun showProgressBar(cancelable : Boolean = false){
        _showProgressBar.value = true;
        progressBarCancelable = cancelable;
    }

    fun hideProgressBar(){
        _showProgressBar.value = false;
        progressBarCancelable = false;
    }



    /**
     * Reads the stored settings once; the context is not used.
     */
    fun collectApplicationSettings(context:Context) {
        // Read the stored settings once and pass them to theVpnStatus
        viewModelScope.launch {
            theVpnStatus.updateApplicationSettings(dataStore.getAppSettings())
        }
    }


    fun makeAllNotificationRead(){
        viewModelScope.launch {
            dataStore.makeAllNotificationRead()
        }
    }

    fun updateFavouriteServerIDList(id:Int) {
        viewModelScope.launch {
             dataStore.updateFavouriteServerIdList(id);
             // The list is read back from storage after the write, so the state shows what was
             // stored, and then the tabs are rebuilt from it.
             favouriteServerIDList = dataStore.getFavouriteServerIdList();
             updateServerListTab();
        }
    }

    fun gatherFavouriteServerList() {
        viewModelScope.launch {
            favouriteServerList.clear()
            favouriteServerIDList = dataStore.getFavouriteServerIdList()
            // The list is cleared before the storage read, so readers can briefly see it empty.
            // Every entry gets the current time as its timestamp, and the order follows
            // signUpResponseData.servers.
            signUpResponseData?.servers
                ?.filter { favouriteServerIDList.contains(it?.ipId ?: 0) }
                ?.map { LastConnectedServerInfo(it?.ipId ?: 0, System.currentTimeMillis(), it) }
                ?.forEach { favouriteServerList.add(it) }
            updateServerListTab()
        }
    }

    /**
     * done runs after collectInstalledApplications returns, inside the same coroutine.
     */
    fun gatherInstalledApplicationInfo(context: Context, done: (() -> Unit)? = null) {
        viewModelScope.launch {
            collectInstalledApplications(context)
            done?.invoke()
        }
    }

    fun gatherLastConnectedServerList() {
        viewModelScope.launch {
            lastConnectedServerList.clear()
            val connectedServerInfo = dataStore.getLastConnectedServerList()
            // server id -> last connection time
            val idTimeMap = connectedServerInfo.map { (it.id ?: 0) to (it.connectionTimestamp ?: 0L) }.toMap()
            val filteredList = getFilteredVpnServerList(null)

            for (serverCategoryInformation in filteredList) {
                for (serverInformation in serverCategoryInformation.server_list) {
                    val ipId = serverInformation.ipId ?: 0
                    // Only servers that still pass the current protocol and category filters
                    // appear, so a recently used server of another protocol is left out.
                    if (idTimeMap.keys.contains(ipId)) {
                        lastConnectedServerList.add(
                            LastConnectedServerInfo(ipId, idTimeMap[ipId], serverInformation)
                        )
                    }
                }
            }

            // Newest first; lists of zero or one entries are left as they are.
            if (lastConnectedServerList.size > 1) {
                lastConnectedServerList.sortByDescending { it.connectionTimestamp }
            }

        }
    }

    // The routes are named as in ui/screens/destinations, so this view model needs no screen to
    // build.
    fun moveToDashboard(navigator: DestinationsNavigator?, splitTunnelConfigs: SplitTunnelConfigs? = null, context: Context? = null) {
        dashboardBottomNav = "Home"
        // Settings are written, and the toast shown, only when the new split-tunnel config differs
        // from the current one. The value 1 is Toast.LENGTH_LONG.
        if (splitTunnelConfigs != null && splitTunnelConfigs != applicationSettings.splitTunnelSettings) {
            updateUserSettings(settings = applicationSettings.copy(splitTunnelSettings = splitTunnelConfigs))
            context?.showToast("New Configuration will apply after reconnection", 1)
        }
        navigator?.navigate("dashboard_screen")
    }

    /**
     * Any non-null split-tunnel config is written even if it equals the current one, and no toast
     * is shown here.
     */
    fun moveToQuickAccessTab(navigator: DestinationsNavigator?, splitTunnelConfigs: SplitTunnelConfigs? = null) {
        dashboardBottomNav = "Quick Access"
        if (splitTunnelConfigs != null) {
            updateUserSettings(settings = applicationSettings.copy(splitTunnelSettings = splitTunnelConfigs))
        }
        navigator?.navigate("quick_access_screen")
    }

    /**
     * launchReviewFlow runs in viewModelScope with the given context.
     */
    fun openReviewDialog(context: Context) {
        viewModelScope.launch { launchReviewFlow(context) }
    }

}

/**
 * Passed as the server client id to GetSignInWithGoogleOption in googleSignUp.
 */
const val GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID"
