/*
 * Runs VPN connects and disconnects through VpnServiceViewModel and ConnectionController, with
 * VpnService driven through a Robolectric ServiceController. VpnTestApp answers Hilt's
 * service-component lookup with a callback, and VpnHarness sets that callback before any service
 * exists, so the service, the controller and the view model share one TheVpnStatus, AppStatus and
 * AppDataStore. Each test logs in over HTTP to get the server list, selects a server, and then
 * polls through waitUntil, which also runs queued service starts and advances the main looper.
 * close stops the view model's and the service's work before the backend goes away.
 */
package com.braratec.secure.vpn.ui.main

import android.app.Application
import android.app.Service
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.models.ApplicationSettings
import com.braratec.secure.vpn.data.models.DownloadUploadStats
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.keepOffRemoteHosts
import com.braratec.secure.vpn.data.repo.app_status.AppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.NetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.vpn.TheVpnStatus
import com.braratec.secure.vpn.data.vpn.ConnectionController
import com.braratec.secure.vpn.ui.services.VpnService
import com.braratec.secure.vpn.ui.services.VpnService_GeneratedInjector
import com.braratec.secure.vpn.LocalOnlyNetwork
import com.braratec.secure.vpn.VpnServices
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import java.io.Closeable
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** Until KloxVpnApp is built with Hilt: hands VpnService the test's repositories the way Hilt's component would. */
class VpnTestApp : Application(), GeneratedComponentManager<Any> {
    /**
     * Called by the injector built below for each VpnService; the default injects nothing, so it
     * must be set before a service is created.
     */
    var inject: (VpnService) -> Unit = {}

    /**
     * Implements the entry-point interface so Hilt's ServiceComponentManager can get a builder
     * from it; service() ignores its argument, and build() returns an injector that only forwards
     * to inject.
     */
    override fun generatedComponent(): Any = object : ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
        override fun serviceComponentBuilder() = object : ServiceComponentBuilder {
            override fun service(service: Service) = this
            override fun build(): ServiceComponent = object : ServiceComponent, VpnService_GeneratedInjector {
                override fun injectVpnService(vpnService: VpnService) = inject(vpnService)
            }
        }
    }
}

/**
 * VpnServiceViewModel and ConnectionController joined as the app joins them, against the backend stand-in.
 * Robolectric neither creates started services nor connects binds, so [VpnServices] plays the system's part.
 */
class VpnHarness : Closeable {
    /**
     * The cast holds only in tests configured with application = VpnTestApp::class; it fails under
     * any other application class.
     */
    val app = ApplicationProvider.getApplicationContext<VpnTestApp>()
    val backend = StubBackend().start(0)
    val dataStore = AppDataStore(app)
    val vpnStatus = TheVpnStatus(dataStore)
    val appStatus = AppStatus(dataStore)
    val openVpn = OpenVpnServiceConnection(app)
    private val other = OtherVpnServiceConnection(app)
    val vm: VpnServiceViewModel
    val controller: ConnectionController
    private val localOnly = LocalOnlyNetwork()
    private val services: VpnServices
    /**
     * A getter, so it always reads the controller currently held by services.
     */
    val vpnService: ServiceController<VpnService> get() = services.vpnService

    init {
        // Set before VpnServices is built, so any service created from then on gets these three
        // shared objects.
        app.inject = { it.updateVpnStatus = vpnStatus; it.updateAppStatus = appStatus; it.dataStore = dataStore }
        services = VpnServices(app)
        // The same status, data store and connection objects go to both the controller and the
        // view model, so a status written by one is seen by the other.
        controller = ConnectionController(vpnStatus, appStatus, openVpn, other, dataStore)
        vm = VpnServiceViewModel(dataStore, vpnStatus, NetworkMonitoringRepository(dataStore), appStatus, openVpn, other, controller)
    }

    /** Logs in over HTTP, stores the credentials and base URL as the app does, and gives the server list. */
    fun login(user: String = "premium@example.com", password: String = "premium-pass", baseUrl: String = backend.baseUrl()): List<ServerInformation> {
        // Always posts to backend.baseUrl(), even when a different baseUrl is passed; only the
        // stored base URL changes, which lets a test send later config downloads to another path.
        val conn = URL(backend.baseUrl() + "v1/app/login").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { it.write(JsonObject().apply { addProperty("username", user); addProperty("password", password) }.toString().toByteArray()) }
        val data = JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject["data"].asJsonObject
        // The rules test relies on this to switch the stored account, for example to the expired
        // one, while keeping the earlier server list.
        runBlocking { dataStore.updateUserName(user); dataStore.updateUserPassword(password); dataStore.updateTempBaseUrl(baseUrl) }
        return Gson().fromJson(data["servers"], Array<ServerInformation>::class.java).toList()
    }

    /**
     * Reads one value from the stats flow; callers treat null as 0 bytes.
     */
    fun stats(): DownloadUploadStats? = runBlocking { vpnStatus.getDownUpStats().first() }

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Each pass runs service starts that VpnServices has queued, then moves the main
            // looper 50 ms forward, so timers advance while little wall time passes; the assertion
            // above ends the wait after 15 s of wall time.
            services.runStarts()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    override fun close() {
        // The view model's loops and the service's end with the test.
        ViewModelStore().apply { put("vm", vm) }.clear()
        // Destroyed before the looper is idled, so the service's teardown posts run while the
        // backend is still up.
        vpnService.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
        localOnly.close()
    }
}

@RunWith(ParameterizedRobolectricTestRunner::class)
@Config(application = VpnTestApp::class)
class VpnConnectTest(private val type: Int) {
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "server type {0}")
        fun types() = listOf(1, 5, 4, 2).map { arrayOf<Any>(it) } // OpenVPN, WireGuard, Shadowsocks, OpenConnect
    }

    @Test
    fun connectsCountsAndDisconnects() = VpnHarness().use { h ->
        h.vm.newServerSelected(h.login().first { it.type == type && it.isFree == 1 })
        h.waitUntil("CONNECTED") { h.vm.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        // Taken after CONNECTED, so the wait below needs newly counted traffic, not bytes counted
        // while connecting.
        val before = h.stats()?.downloadedBytes ?: 0
        h.waitUntil("the timer and byte counts to move") {
            h.vm.vpnConnectionTime != "00:00:00" && (h.stats()?.downloadedBytes ?: 0) > before
        }

        h.vm.toggleVpnServiceStatus()
        h.waitUntil("STOPPED") { h.vm.vpnConnectivityStatus == VpnConnectivityStatus.STOPPED }
        // A disconnect must leave no WireGuard tunnel running, whatever type was connected.
        assertEquals(emptySet<String>(), h.vpnService.get().wireGuardBackend.runningTunnelNames)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = VpnTestApp::class)
class VpnConnectRulesTest {
    @Test
    fun aConfigThatCantBeHadEndsInTheFailureDialog() = VpnHarness().use { h ->
        val server = h.login().first { it.type == 5 && it.isFree == 0 }
        // A download error (the endpoint answers 404), then a config the backend refuses to hand out
        // (a premium server for an expired account), so there is nothing to decrypt.
        for ((user, password, path) in listOf(
            Triple("premium@example.com", "premium-pass", "gone/"),
            Triple("expired@example.com", "expired-pass", "")
        )) {
            // The server from the first login is reused; each round changes only the stored
            // account and base URL.
            h.login(user, password, h.backend.baseUrl() + path)
            h.vm.newServerSelected(server)
            // The failure shows as a non-null alert, with the status settled at STOPPED.
            h.waitUntil("the failure alert") { h.vm.alertOnInternetConnectivityIssue.value != null }
            assertEquals(VpnConnectivityStatus.STOPPED, h.vm.vpnConnectivityStatus)
            // Dismissed before the next round, so that round's wait sees a new alert and not this
            // one.
            h.vm.makeNullAlertOnInternetConnectivityIssue()
            h.waitUntil("the alert dismissed") { h.vm.alertOnInternetConnectivityIssue.value == null }
        }
    }

    @Test
    fun aStartSupersededWhileItsConfigLoadsReportsNoFailure() = VpnHarness().use { h ->
        val servers = h.login()
        // A config download that hasn't answered when the user picks another server: no failure shows.
        h.controller.connect(servers.first { it.type == 5 }) { _, _ -> awaitCancellation() }
        h.waitUntil("INITIATED") { runBlocking { h.vpnStatus.getCurrentStatus().first() } == VpnConnectivityStatus.INITIATED }
        // Choosing a Shadowsocks server replaces the pending start, and its cancellation must not
        // appear as a failure.
        h.vm.newServerSelected(servers.first { it.type == 4 })
        h.waitUntil("Shadowsocks CONNECTED") { h.vm.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        assertNull(h.vm.alertOnInternetConnectivityIssue.value)
    }

    @Test
    fun openVpnBindsAgainOnResumeAfterAStop() = VpnHarness().use { h ->
        h.vm.newServerSelected(h.login().first { it.type == 1 && it.isFree == 1 })
        h.waitUntil("CONNECTED") { h.vm.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        h.vm.toggleVpnServiceStatus()
        h.waitUntil("STOPPED") { h.vm.vpnConnectivityStatus == VpnConnectivityStatus.STOPPED }
        // After the stop the OpenVPN connection is unbound, and bindServiceIfRequired must bind it
        // again.
        assertFalse(h.openVpn.mOpenVPNConnection in shadowOf(h.app).boundServiceConnections)
        h.vm.bindServiceIfRequired()
        h.waitUntil("the OpenVPN service bound again") { h.openVpn.mOpenVPNConnection in shadowOf(h.app).boundServiceConnections }
    }

    @Test
    fun aSecondConnectTearsTheFirstDownFirst() = VpnHarness().use { h ->
        val servers = h.login()
        val seen = mutableListOf<VpnConnectivityStatus>()
        // With Unconfined, launch runs the collector at once on this thread, so statuses are
        // recorded from the first value on.
        val recorder = CoroutineScope(Dispatchers.Unconfined)
        recorder.launch { h.vpnStatus.getCurrentStatus().collect { seen += it } }
        // The split-tunnel choice reaches the WireGuard config too.
        h.vpnStatus.updateApplicationSettings(
            ApplicationSettings(splitTunnelSettings = SplitTunnelConfigs(SplitTunnelStatus.SELECTED_NOT_UNDER_VPN, listOf("com.example.bank")))
        )
        // Polled until the view model holds the settings, so the WireGuard config built next
        // includes the excluded app.
        h.waitUntil("the settings") { h.vm.applicationSettings.splitTunnelSettings != null }
        h.vm.newServerSelected(servers.first { it.type == 5 })
        h.waitUntil("WireGuard CONNECTED") { h.vm.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        assertNotNull(h.vpnService.get().wireGuardBackend.runningTunnelNames.singleOrNull())
        // SELECTED_NOT_UNDER_VPN puts the chosen package among the interface's excluded
        // applications.
        assertEquals(setOf("com.example.bank"), h.vpnService.get().wireGuardClientConfigurationInfo.getInterface().excludedApplications)

        h.vm.newServerSelected(servers.first { it.type == 4 })
        h.waitUntil("Shadowsocks CONNECTED") {
            // One INITIATED for each connect; waiting for both keeps the check from passing on the
            // first CONNECTED.
            seen.count { it == VpnConnectivityStatus.INITIATED } == 2 && h.vm.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED
        }
        recorder.cancel()
        val switched = seen.lastIndexOf(VpnConnectivityStatus.INITIATED)
        // The status just before the second INITIATED must be STOPPED, so the WireGuard tunnel was
        // torn down before Shadowsocks started.
        assertEquals(VpnConnectivityStatus.STOPPED, seen[switched - 1])
        assertTrue(h.vpnService.get().wireGuardBackend.runningTunnelNames.isEmpty())
        assertNotNull(h.vpnService.get().mShadowShocksService)
    }
}
