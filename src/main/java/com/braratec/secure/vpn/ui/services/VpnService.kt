package com.braratec.secure.vpn.ui.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnProtocol
import com.braratec.secure.vpn.data.models.VpnServiceType
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.IAppStatus
import com.braratec.secure.vpn.data.repo.vpn.ITheVpnStatus
import com.braratec.secure.vpn.data.util.Constants
import com.braratec.secure.vpn.data.util.Log
import com.braratec.secure.vpn.data.util.WireGuardConfigModifier
import com.braratec.secure.vpn.data.util.WireguardTunnel
import com.braratec.secure.vpn.openconnect.OpenConnectService
import com.braratec.secure.vpn.shadowshocks.IShadowsocksVpnTunnelService
import com.braratec.secure.vpn.shadowshocks.ShadowsocksVpnTunnelService
import com.braratec.secure.vpn.shadowshocks.TunnelConfig
import com.braratec.secure.vpn.wireguard_tunnel.android.backend.Backend
import com.braratec.secure.vpn.wireguard_tunnel.android.backend.GoBackend
import com.braratec.secure.vpn.wireguard_tunnel.android.backend.Tunnel
import com.braratec.secure.vpn.wireguard_tunnel.config.Config

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The app's own VPN service: it runs the WireGuard (type 5), Shadowsocks (4) and OpenConnect (2)
 * engines, one at a time, and reports their states and byte counts to the status repositories.
 * OpenVPN runs in its own OpenVPNService.
 */
@AndroidEntryPoint(android.net.VpnService::class)
class VpnService : Hilt_VpnService() {
    val TAG = "KloxVpnService"

    @Inject
    lateinit var updateVpnStatus: ITheVpnStatus

    @Inject
    lateinit var updateAppStatus: IAppStatus

    @Inject
    lateinit var dataStore: AppDataStore

    inner class VpnServiceBinder : Binder() {
        fun getService(): VpnService = this@VpnService
    }

    private val binder = VpnServiceBinder()

    var applicationSettings = ApplicationSettings()
    var signupResponse: SignUpResponseData? = null
    var vpnConnectivityStatus = VpnConnectivityStatus.STOPPED

    // Bumped by every start; a teardown stops the service only if no newer start came after it.
    var startGeneration = 0

    // The VpnServiceType whose engine is up or coming up, 0 when none.
    private var activeType = 0
    private var tunnelUp = false
    private var statsJob: Job? = null

    val wireGuardLock = Mutex()
    val wireGuardBackend: Backend by lazy { GoBackend(this) }
    val wireGuardTunnel: Tunnel = WireguardTunnel()
    lateinit var wireGuardClientConfigurationInfo: Config

    var mShadowShocksService: IShadowsocksVpnTunnelService? = null
    val SS_STATE_DISCONNECTED = IShadowsocksVpnTunnelService.STATE_DISCONNECTED
    var shadowSocksStartDispatched = false
    private var shadowsocksTunnelConfig: TunnelConfig? = null

    private val serviceScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main + VpnServiceExceptionHandler(CoroutineExceptionHandler.Key, this)
    )

    private val shadowsocksConnection = object : ServiceConnection {
        // Both parameters may be null (a binder that can't be reached); the start then fails below.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mShadowShocksService = IShadowsocksVpnTunnelService.Stub.asInterface(service)
            val tunnelConfig = shadowsocksTunnelConfig ?: return
            shadowsocksTunnelConfig = null
            serviceScope.launch {
                ShadowsocksOnConnectedCoroutine(this@VpnService, tunnelConfig).invoke()
                if (!shadowSocksStartDispatched || activeType != VpnServiceType.SHADOWSOCKS) return@launch
                // A null start error may also mean no bound service; only a tunnel that says so is up.
                if (mShadowShocksService?.connectionState == IShadowsocksVpnTunnelService.STATE_CONNECTED) {
                    onTunnelConnected {
                        mShadowShocksService?.byteCounts?.let { DownloadUploadStats(it[0], it[1]) }
                    }
                } else {
                    publishStatus(VpnConnectivityStatus.CONNECTION_ERROR)
                    stopVpnNow()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            mShadowShocksService = null
        }
    }

    // OpenConnect reports over broadcasts; only the statuses of a start of ours are acted on.
    private val openConnectStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (activeType != VpnServiceType.OPENCONNECT || intent == null) return
            when (intent.getStringExtra(OpenConnectService.EXTRA_STATE)) {
                OpenConnectService.STATE_CONNECTING -> publishStatus(VpnConnectivityStatus.CONNECTION_ON_PROGRESS)
                OpenConnectService.STATE_CONNECTED -> {
                    if (!tunnelUp) onTunnelConnected(null)
                    updateVpnStatus.updateDownUpStats(
                        DownloadUploadStats(
                            intent.getLongExtra(OpenConnectService.EXTRA_RX_BYTES, 0L),
                            intent.getLongExtra(OpenConnectService.EXTRA_TX_BYTES, 0L)
                        )
                    )
                }
                OpenConnectService.STATE_ERROR -> {
                    Log.d(TAG, "OpenConnect failed: ${intent.getStringExtra(OpenConnectService.EXTRA_MESSAGE)}")
                    publishStatus(VpnConnectivityStatus.CONNECTION_ERROR)
                    stopVpnNow()
                }
                OpenConnectService.STATE_DISCONNECTED -> stopVpnNow()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        serviceScope.launch { updateVpnStatus.getApplicationSettings().collect(ApplicationSettingsCollector(this@VpnService)) }
        serviceScope.launch { updateAppStatus.getSignUpResponse().collect(SignUpResponseCollector(this@VpnService)) }
        serviceScope.launch { updateVpnStatus.getCurrentStatus().collect(VpnConnectivityStatusCollector(this@VpnService)) }
        ContextCompat.registerReceiver(
            this, openConnectStatusReceiver, IntentFilter(OpenConnectService.ACTION_STATUS),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The system binds with VpnService.SERVICE_INTERFACE; the app binds for VpnServiceBinder.
        return if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val config = intent?.getStringExtra(Constants.VPN_CONFIG_DATA)
        // A stop request, or a restart by the system that carries no config to start with.
        if (intent?.getBooleanExtra(Constants.EXTRA_STOP_NOW, false) == true || config == null) {
            stopVpnNow()
            return START_NOT_STICKY
        }
        val type = intent.getIntExtra(Constants.VPN_TYPE, 0)
        // Foreground at once: a service started with startForegroundService must call it.
        showNotification()
        val generation = ++startGeneration
        serviceScope.launch {
            // Whatever engine is up goes down before the next one starts.
            stopConnectivity()
            if (generation != startGeneration) return@launch
            activeType = type
            when (type) {
                VpnServiceType.WIREGUARD -> startWireGuard(config)
                VpnServiceType.SHADOWSOCKS -> startShadowsocks(config)
                VpnServiceType.OPENCONNECT -> startOpenConnect(config)
                else -> {
                    Log.e(TAG, "No engine for VPN type $type")
                    publishStatus(VpnConnectivityStatus.CONNECTION_ERROR)
                    stopVpnNow()
                }
            }
        }
        return START_NOT_STICKY
    }

    private suspend fun startWireGuard(config: String) {
        publishStatus(VpnConnectivityStatus.STARTED)
        // A config the library refuses throws here and ends in the exception handler.
        wireGuardClientConfigurationInfo = Config.parse(applySplitTunnel(config).byteInputStream())
        // The backend blocks while the tunnel comes up, so it is called off the main thread.
        val state = withContext(Dispatchers.IO) { SetWireGuardStateCoroutine(this@VpnService).invoke() }
        // A stop that came in meanwhile has taken the tunnel down again.
        if (state == Tunnel.State.UP && activeType == VpnServiceType.WIREGUARD) {
            onTunnelConnected {
                withContext(Dispatchers.IO) { WireGuardStatisticsCoroutine(this@VpnService).invoke() }
                    .let { DownloadUploadStats(it.totalRx(), it.totalTx()) }
            }
        }
    }

    /**
     * Hands the split-tunnel settings to the WireGuard config, the way OpenVpnServiceConnection
     * hands them to the OpenVPN profile: the sign-up's restricted apps never use the tunnel. With
     * no split-tunnel settings the config is left as it is.
     */
    private fun applySplitTunnel(config: String): String {
        val splitTunnelSettings = applicationSettings.splitTunnelSettings ?: return config
        val restrictedApps = signupResponse?.restrictedApps.orEmpty().split(",").map { it.trim() }
            .filter { it.isNotEmpty() }
        val selectedApps = splitTunnelSettings.packageNameList.orEmpty().map { it.trim() }
        val line = when (splitTunnelSettings.type ?: SplitTunnelStatus.ALL_UNDER_VPN) {
            SplitTunnelStatus.SELECTED_NOT_UNDER_VPN ->
                "ExcludedApplications = " + (restrictedApps + selectedApps).distinct().joinToString(", ")
            SplitTunnelStatus.SELECTED_UNDER_VPN ->
                "IncludedApplications = " + (selectedApps - restrictedApps.toSet()).joinToString(", ")
            else -> if (restrictedApps.isEmpty()) return config
                else "ExcludedApplications = " + restrictedApps.joinToString(", ")
        }
        return WireGuardConfigModifier.modifyConfig(config, "[Interface]", line)
    }

    private fun startShadowsocks(config: String) {
        publishStatus(VpnConnectivityStatus.STARTED)
        shadowSocksStartDispatched = false
        // The decrypted config is the Shadowsocks JSON: server, server_port, password, method.
        shadowsocksTunnelConfig = Gson().fromJson(config, TunnelConfig::class.java)
        // The tunnel is started once the engine's service is bound (shadowsocksConnection).
        bindService(Intent(this, ShadowsocksVpnTunnelService::class.java), shadowsocksConnection, Context.BIND_AUTO_CREATE)
    }

    private suspend fun startOpenConnect(config: String) {
        publishStatus(VpnConnectivityStatus.STARTED)
        // OpenConnect has no config download: the config is the server's gateway address.
        startService(
            Intent(this, OpenConnectService::class.java)
                .putExtra(OpenConnectService.EXTRA_SERVER, config)
                .putExtra(OpenConnectService.EXTRA_USERNAME, dataStore.getUserName())
                .putExtra(OpenConnectService.EXTRA_PASSWORD, dataStore.getUserPassword())
        )
    }

    /** Marks the tunnel up and, with a reader, refreshes the byte counts every second. */
    private fun onTunnelConnected(readStats: (suspend () -> DownloadUploadStats?)?) {
        tunnelUp = true
        updateVpnStatus.updateSuccessfullyConnectionTime(System.currentTimeMillis())
        publishStatus(VpnConnectivityStatus.CONNECTED)
        updateAppStatus.updateCurrentStatus(AppCurrentStatus.VPN_CONNECTED)
        statsJob?.cancel()
        statsJob = readStats?.let { read ->
            serviceScope.launch {
                while (isActive) {
                    delay(1000)
                    read()?.let { updateVpnStatus.updateDownUpStats(it) }
                }
            }
        }
    }

    /** Reports a status as coming from the engine of the running start. */
    fun publishStatus(status: VpnConnectivityStatus) {
        updateVpnStatus.updateStatusFrom(VpnProtocol.from(activeType), status)
    }

    /** Takes the running engine down, then stops the service unless a newer start came in. */
    fun stopVpnNow() {
        val generation = startGeneration
        serviceScope.launch {
            StopConnectivityCoroutine(this@VpnService).invoke()
            StopServiceCoroutine(generation, this@VpnService).invoke()
        }
    }

    suspend fun stopConnectivity() {
        val type = activeType
        // Cleared first, so a failure during this teardown does not start it again.
        activeType = 0
        tunnelUp = false
        statsJob?.cancel()
        statsJob = null
        when (type) {
            VpnServiceType.WIREGUARD -> runCatching {
                withContext(Dispatchers.IO) {
                    wireGuardLock.withLock { wireGuardBackend.setState(wireGuardTunnel, Tunnel.State.DOWN, null) }
                }
            }.onFailure { Log.w(TAG, "WireGuard down failed: ${it.message}") }

            VpnServiceType.SHADOWSOCKS -> {
                shadowsocksTunnelConfig = null
                mShadowShocksService?.let { shadowSocks ->
                    runCatching { shadowSocks.stopTunnel() }
                    SettleShadowsocksCoroutine(shadowSocks, this).invoke()
                }
                runCatching { unbindService(shadowsocksConnection) }
                mShadowShocksService = null
            }

            VpnServiceType.OPENCONNECT ->
                sendBroadcast(Intent(OpenConnectService.ACTION_DISCONNECT).setPackage(packageName))
        }
        if (type != 0) {
            updateVpnStatus.updateSuccessfullyConnectionTime(0L)
            updateVpnStatus.updateStatusFrom(VpnProtocol.from(type), VpnConnectivityStatus.STOPPED)
            updateAppStatus.updateCurrentStatus(AppCurrentStatus.VPN_STOPPED)
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun showNotification() {
        val server = applicationSettings.selectedServer
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "VPN connection", NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        val notification = builder.setSmallIcon(R.drawable.ic_service_notification)
            .setContentTitle("Klox VPN")
            .setContentText(server?.let { "${it.serverCity} (${it.countryName})" } ?: "")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    override fun onRevoke() {
        // The user took the VPN permission away (or another VPN app started).
        stopVpnNow()
    }

    override fun onDestroy() {
        unregisterReceiver(openConnectStatusReceiver)
        serviceScope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "KloxVpnConnection"
        private const val NOTIFICATION_ID = 1
    }
}
