/*
 * Builds and starts an OpenVPN profile from a Base64 configuration, binds to the embedded OpenVPN
 * service, and turns that service's state and byte-count callbacks into updates on two status
 * repositories. One shared instance comes from getInstance, and addVpnStatusRepository has to be
 * called first: each repository update is a safe call, so it is skipped while the repositories are
 * unset. A bind, whether from bindServiceConnection or at the end of attemptToStartOpenVPNService,
 * leads to onServiceConnected, which stores the service handle and registers both listeners with
 * VpnStatus. attemptToStopOpenVPNService removes those listeners, stops the VPN and unbinds. When
 * no handle is held, it starts the DisconnectVPN activity instead.
 */
package com.braratec.secure.vpn.data.persistent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.ConnectionTelemetry
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.openvpn.VpnProfile
import com.braratec.secure.vpn.openvpn.activities.DisconnectVPN
import com.braratec.secure.vpn.openvpn.core.ConfigParser
import com.braratec.secure.vpn.openvpn.core.ConnectionStatus
import com.braratec.secure.vpn.openvpn.core.IOpenVPNServiceInternal
import com.braratec.secure.vpn.openvpn.core.OpenVPNService
import com.braratec.secure.vpn.openvpn.core.ProfileManager
import com.braratec.secure.vpn.openvpn.core.VpnStatus
import java.io.BufferedReader
import java.io.StringReader
import java.nio.charset.Charset
import java.util.ArrayList

/**
 * The companion keeps one instance, so the context passed to the constructor is held for as long
 * as that instance lives.
 */
class OpenVpnServiceConnection(private val context: Context) {

    val TAG = "OpenVpnServiceCon"
    /**
     * The handler posts work to the main looper, so a stop requested from a state callback runs
     * later on the main thread instead of inside the listener call.
     */
    var appStatusRepository: IAppStatus? = null; private val mainHandler = Handler(Looper.getMainLooper())
    var theVpnStatus: ITheVpnStatus? = null
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or
     * attemptToStopOpenVPNService. bindServiceConnection checks it to decide whether a new bind is
     * needed.
     */
    var mOpenVPNService: IOpenVPNServiceInternal? = null
    val mOpenVPNConnection: ServiceConnection = object : ServiceConnection {
        // Listeners are registered only once the service is bound. They are dropped again if the
        // service process goes away. Both parameters may be null: asInterface(null) gives null.
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            Log.i(TAG, "Open Vpn Service Connected")
            mOpenVPNService = IOpenVPNServiceInternal.Stub.asInterface(service)
            updateOpenVpnStatusListener()
        }
        override fun onServiceDisconnected(className: ComponentName?) {
            Log.i(TAG, "Open Vpn Service Disconnected")
            mOpenVPNService = null
            updateOpenVpnStatusListener(true)
        }
    }
    /**
     * Maps each OpenVPN ConnectionStatus level to two updates: a coarse VpnConnectivityStatus for
     * the VPN repository and a finer AppCurrentStatus for the app repository. Paused, connecting,
     * no-network, waiting-for-input and unknown levels all become CONNECTION_ON_PROGRESS, and the
     * AppCurrentStatus keeps them apart.
     */
    private val mOpenVpnStateListener = object : VpnStatus.StateListener {
        override fun updateState(
            state: String?,
            logmessage: String?,
            localizedResId: Int,
            level: ConnectionStatus?,
            intent: Intent?
        ) {
            // A null level matches no named branch and falls into else, where it is reported as
            // STOPPED and VPN_DISCONNECTED.
            when (level) {
                ConnectionStatus.LEVEL_CONNECTED -> {
                    theVpnStatus?.let {
                        it.updateStatusFrom(VpnProtocol.OPENVPN, VpnConnectivityStatus.CONNECTED)
                        // The connect time is read from the bound service, so it is passed on only
                        // while mOpenVPNService is set. A null handle or a null time leaves the
                        // previously stored time unchanged.
                        mOpenVPNService?.connectedSuccessfullyTime?.let { connSuccessfullyTime ->
                            it.updateSuccessfullyConnectionTime(connSuccessfullyTime)
                        }
                    }
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_CONNECTED)
                }

                ConnectionStatus.LEVEL_NOTCONNECTED -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.STOPPED
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_STOPPED)
                }

                ConnectionStatus.LEVEL_VPNPAUSED -> {
                    theVpnStatus?.updateStatusFrom(
                        source = VpnProtocol.OPENVPN,
                        status = VpnConnectivityStatus.CONNECTION_ON_PROGRESS
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_PAUSED)
                }

                ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ON_PROGRESS
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_CONNECTING_SERVER_REPLIED)
                }

                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ON_PROGRESS
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_CONNECTING_NO_SERVER_REPLY_YET)
                }

                ConnectionStatus.LEVEL_NONETWORK -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ON_PROGRESS
                    )
                    appStatusRepository?.updateCurrentStatus( AppCurrentStatus.NO_NETWORK)
                }

                ConnectionStatus.LEVEL_START -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.STARTED
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_STARTED)
                }

                ConnectionStatus.LEVEL_AUTH_FAILED -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ERROR
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_AUTH_FAILED)
                }

                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ON_PROGRESS
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_AUTH_ON_PROCESS)
                }

                ConnectionStatus.UNKNOWN_LEVEL -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ON_PROGRESS
                    )
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.UNKNOWN)
                }

                else -> {
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.STOPPED
                    )
                    appStatusRepository?.updateCurrentStatus( AppCurrentStatus.VPN_DISCONNECTED)
                }
            }
            // The raw state string is checked after the level mapping, so an AUTH_FAILED state
            // overrides whatever the level branch just reported. The stop is posted rather than
            // called directly, so this listener is not unregistered from within its own callback.
            state?.let {
                if (it == "AUTH_FAILED") {
                    appStatusRepository?.updateCurrentStatus(AppCurrentStatus.VPN_AUTH_FAILED)
                    theVpnStatus?.updateStatusFrom(
                        VpnProtocol.OPENVPN,
                        VpnConnectivityStatus.CONNECTION_ERROR
                    )
                    ConnectionTelemetry.breadcrumb(
                        event = "openvpn_auth_failed",
                        state = it
                    )
                    mainHandler.post { attemptToStopOpenVPNService() }
                }
            }
            Log.d(TAG, "--------->ConnectionStatus $state, ${level?.name ?: ""}")
        }

        override fun setConnectedVPN(uuid: String?) {

        }

    }
    /**
     * Forwards the running totals Input and Output as a DownloadUploadStats. The per-interval
     * values diffIn and diffOut are not passed on.
     */
    private val mOpenVpnByteCountListener = object : VpnStatus.ByteCountListener {
        override fun updateByteCount(Input: Long, Output: Long, diffIn: Long, diffOut: Long) {
            theVpnStatus?.updateDownUpStats(DownloadUploadStats(Input, Output))
        }
    }

    /**
     * Must run before any bind or start. Until it does, every status update in this class is
     * dropped, because both fields are only read through safe calls.
     */
    fun addVpnStatusRepository(vpnStatusRepository: ITheVpnStatus, _appStatusRepository: IAppStatus){
        theVpnStatus = vpnStatusRepository
        appStatusRepository = _appStatusRepository
    }

    /**
     * Passing true unregisters both listeners and false registers them. Any exception from
     * VpnStatus is caught and reported as a non-fatal telemetry event, so the service callbacks
     * and the stop path that call this never see it.
     */
    fun updateOpenVpnStatusListener(remove: Boolean = false) {
        try {
            if (remove) {
                Log.i(TAG, "updateOpenVpnStatusListener -> Removed")
                VpnStatus.removeStateListener(mOpenVpnStateListener)
                VpnStatus.removeByteCountListener(mOpenVpnByteCountListener)
            } else {
                Log.i(TAG, "updateOpenVpnStatusListener -> Added")
                VpnStatus.addStateListener(mOpenVpnStateListener)
                VpnStatus.addByteCountListener(mOpenVpnByteCountListener)
            }
        } catch (e: Exception) {
            ConnectionTelemetry.nonFatal("openvpn_listener_update", e)
        }
    }
    /**
     * Has two paths. With a service handle it tears the connection down directly. Without one, it
     * resets the connect time and launches DisconnectVPN. Any exception, including one from
     * unbindService, goes to telemetry instead of propagating.
     */
    fun attemptToStopOpenVPNService(){
        Log.i(TAG, "Called attemptToStopOpenVPNService")
        try{
            theVpnStatus?.let {
                // Resets the connect time only when a handle exists. The no-handle branch below
                // resets it on its own.
                if(mOpenVPNService != null){
                    it.updateSuccessfullyConnectionTime(0L)
                }
            }
            mOpenVPNService?.let {
                // The listeners are removed before stopVPN, so states the service emits while
                // shutting down reach neither repository. That is why STOPPED is then set
                // explicitly on the next lines.
                updateOpenVpnStatusListener(true)
                it.stopVPN(false)
                theVpnStatus?.updateStatusFrom(VpnProtocol.OPENVPN, VpnConnectivityStatus.STOPPED)
                context.unbindService(mOpenVPNConnection)
                // An unbind calls no onServiceDisconnected, so the handle is dropped here and the
                // next bindServiceConnection binds again.
                mOpenVPNService = null
            } ?:
            run{
                theVpnStatus?.let {
                    it.updateSuccessfullyConnectionTime(0L)
                }
                val intent = Intent(context, DisconnectVPN::class.java)
                // NEW_TASK is needed to start an activity from a context that may not be an
                // Activity. CLEAR_TASK clears any existing task for that activity before it
                // starts.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }catch (e: Exception){
            ConnectionTelemetry.nonFatal("openvpn_stop", e)
        }
    }
    /**
     * Binds only when no handle is held, then registers the listeners at once. Status from a
     * service that is already running therefore reaches the repositories even before
     * onServiceConnected fires.
     */
    fun bindServiceConnection(){
        Log.i(TAG, "Called bindServiceConnection.")
        if(mOpenVPNService == null){
            val intent = Intent(context, OpenVPNService::class.java)
            intent.action = "com.braratec.secure.vpn.openvpn.START_SERVICE"
            context.bindService(intent, mOpenVPNConnection, Context.BIND_AUTO_CREATE)
            Log.i(TAG, "Open VPN Service Binded.")
        }else{
            Log.i(TAG, "Open VPN Service alreay binded.")
        }
        updateOpenVpnStatusListener()
    }
    /**
     * Creates a fresh profile from config, saves it through ProfileManager, starts OpenVPNService
     * with the profile's UUID, and binds. Any exception from Base64 decoding, parsing, profile
     * saving or starting lands in the catch block at the end.
     */
    suspend fun attemptToStartOpenVPNService(config: String,
                                             serverInformation: ServerInformation?,
                                             applicationSettings: ApplicationSettings,
                                             signupResponse: SignUpResponseData?,
                                             dataStore: AppDataStore){
        try {
            val profileManager = ProfileManager.getInstance(context)
            // Any earlier profile under the same fixed name is removed first, so each start
            // replaces it and the list never holds two such profiles.
            val oldprofile = profileManager.getProfileByName("klox-vpn")
            oldprofile?.let {
                profileManager.removeProfile(context, it)
            }
            // Decode the Base64 string
            val decodedBytes: ByteArray = Base64.decode(config, Base64.DEFAULT)
            var decodedData = String(decodedBytes, Charset.forName("UTF-8"))

            Log.d(TAG, "Decrypted OpenVPN Configuration: ${decodedData.length} chars")

            // Usage of the decrypted data
            var serverAddress = ""
            // An empty decode, for example from an empty config string, reports CONFIG_PARSE_ERROR
            // and STOPPED and returns. By then the old profile has already been removed.
            if (decodedData.isNotEmpty()) {
                // The decrypted data is not empty, you can use it here
                serverInformation?.let { server ->
                    server.ip?.let { ipWithPort ->
                        val ip = ipWithPort.substringBefore(":")
                        val port = ipWithPort.substringAfter(":")

                        // Replace remoteIP with the IP and remotePort with the Port
                        decodedData = decodedData.replace(Regex("remoteIP"), ip)
                        // The patterns contain no regex metacharacters, so they match literally.
                        // None is a substring of another, so the order of these three replacements
                        // does not change the result.
                        decodedData = decodedData.replace(Regex("remoteServerIP"), ip)
                        decodedData = decodedData.replace(Regex("remotePort"), port)
                    }
                    serverAddress = "${server.serverCity} (${server.countryName}) / " + server.ip?.substringBefore(":")
                }
            } else {
                appStatusRepository?.updateCurrentStatus(AppCurrentStatus.CONFIG_PARSE_ERROR)
                Log.e(
                    TAG,
                    "No proper OpenVPN Configuration Found for Server: ${serverInformation?.serverName}(${serverInformation?.vpnServerId})/${serverInformation?.countryName}/[${serverInformation?.ip}]"
                )
                theVpnStatus?.updateStatusFrom(
                    VpnProtocol.OPENVPN,
                    VpnConnectivityStatus.STOPPED
                )
                return
            }

            val buf = BufferedReader(StringReader(decodedData))

            val cp = ConfigParser()
            cp.parseConfig(buf)
            val vp = cp.convertProfile()
            // The parsed profile is forced non-null. A null result throws into the catch block,
            // which reports CONFIG_PARSE_ERROR.
            vp!!.mName = "klox-vpn"

            vp.mUsername = dataStore.getUserName()
            // These retry values are set after parsing, so they override whatever the
            // configuration itself specified.
            vp.mConnectRetry = "2"
            vp.mConnectRetryMax = "2"
            vp.mConnectRetryMaxTime = "15"

            vp.mPassword = dataStore.getUserPassword()
            vp.enableKillSwitch = applicationSettings.enableKillSwitch
            // A null response or null restrictedApps becomes an empty string. Example: "a, b"
            // splits and trims to ["a", "b"], while an empty string yields one empty entry.
            val restrictedApps: String = signupResponse?.restrictedApps.orEmpty()
            val disAllowedPackageName: MutableList<String> = ArrayList<String>()
            // Split the comma-separated string into a list of package names
            val packageNames =
                restrictedApps.split(",").map { it.trim() }
            for (packageName in packageNames) {
                disAllowedPackageName.add(packageName)
            }
            // With no split-tunnel settings, the app-list fields stay as convertProfile left them
            // and the restricted apps are not applied.
            applicationSettings.splitTunnelSettings?.let { splitTunnelSettings ->
                when (splitTunnelSettings.type ?: SplitTunnelStatus.ALL_UNDER_VPN) {
                    SplitTunnelStatus.SELECTED_NOT_UNDER_VPN -> {
                        // Sets mAllowedAppsVpnAreDisallowed, and mAllowedAppsVpn receives the
                        // restricted apps plus the trimmed user selection. The HashSet drops
                        // duplicates.
                        vp.mAllowedAppsVpnAreDisallowed = true
                        splitTunnelSettings.packageNameList?.let { packageNames ->
                            packageNames.forEach { pkgName ->
                                disAllowedPackageName.add(pkgName.trim())
                            }
                        }
                        vp.mAllowedAppsVpn = disAllowedPackageName.toHashSet()
                    }
                    SplitTunnelStatus.SELECTED_UNDER_VPN -> {
                        vp.mAllowedAppsVpnAreDisallowed = false
                        // Restricted apps are filtered out of the user's selection, so they never
                        // end up in this set. Example: selection [a, b] with restricted [b] gives
                        // {a}. A null selection gives an empty set.
                        vp.mAllowedAppsVpn =
                        splitTunnelSettings.packageNameList?.filter { pkgName ->
                            pkgName !in disAllowedPackageName} ?.toHashSet() ?:
                        hashSetOf()
                    }
                    else -> {
                        // For ALL_UNDER_VPN, the restricted apps alone become mAllowedAppsVpn,
                        // with the same flag as the exclusion branch.
                        if (disAllowedPackageName.isNotEmpty()) {
                            vp.mAllowedAppsVpnAreDisallowed = true
                            vp.mAllowedAppsVpn = disAllowedPackageName.toHashSet()
                        }
                    }
                }
            }
            Log.d(TAG, "User Name is : ${vp.mUsername}")
            Log.d(TAG, "User Password is set : ${!vp.mPassword.isNullOrEmpty()}")
            // The profile is added to the manager, saved on its own, and included in the saved
            // profile list before the service is started with its UUID.
            profileManager.addProfile(vp)
            ProfileManager.saveProfile(context, vp)
            profileManager.saveProfileList(context)
            val intent = Intent(context, OpenVPNService::class.java).apply {
                putExtra(
                    "com.braratec.secure.vpn.openvpn.shortcutProfileUUID",
                    vp.getUUIDString()
                )
                putExtra("com.braratec.secure.vpn.openvpn.profileUUID", vp.getUUIDString())
                putExtra("serverName", serverAddress)
                putExtra("com.braratec.secure.vpn.openvpn.profileVersion", 0)
            }
            // From Android 8.0 (API 26), a service started while the app is in the background has
            // to go through startForegroundService. The service then has to call startForeground
            // within a short time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
            // Now bind to service
            intent.action = "com.braratec.secure.vpn.openvpn.START_SERVICE"
            // This bind leads to onServiceConnected, which stores the service handle and registers
            // both listeners.
            context.bindService(intent, mOpenVPNConnection, Context.BIND_AUTO_CREATE)
        }catch (e: Exception){
            ConnectionTelemetry.nonFatal("openvpn_start", e)
            appStatusRepository?.updateCurrentStatus(AppCurrentStatus.CONFIG_PARSE_ERROR)
            theVpnStatus?.let {
                // Both updates are sent in this order, so observers see CONNECTION_ERROR before
                // the final STOPPED.
                it.updateStatusFrom(VpnProtocol.OPENVPN, VpnConnectivityStatus.CONNECTION_ERROR)
                it.updateStatusFrom(VpnProtocol.OPENVPN, VpnConnectivityStatus.STOPPED)
            }
        }
    }

    companion object {
        private var instance: OpenVpnServiceConnection? = null

        /**
         * Creates the instance at most once, checking again under the companion's lock. Later
         * calls ignore their context argument and return the first instance.
         */
        fun getInstance(context: Context): OpenVpnServiceConnection {
            return instance ?: synchronized(this) {
                instance ?: OpenVpnServiceConnection(context).also { instance = it }
            }
        }
    }
}
