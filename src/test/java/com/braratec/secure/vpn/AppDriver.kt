package com.braratec.secure.vpn

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.openconnect.OpenConnectService
import com.braratec.secure.vpn.openvpn.core.OpenVPNService
import com.braratec.secure.vpn.openvpn.core.ProfileManager
import com.braratec.secure.vpn.shadowshocks.ShadowsocksVpnTunnelService
import com.braratec.secure.vpn.ui.base.BaseActivity
import com.braratec.secure.vpn.ui.main.MainActivity
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.services.VpnService
import com.github.kittinunf.fuel.core.FoldableRequestInterceptor
import com.github.kittinunf.fuel.core.FuelManager
import com.onesignal.OneSignal
import com.onesignal.internal.OneSignalImp
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stub.backend.StubBackend

/**
 * Sends every connection to a host other than 127.0.0.1 (ip-api, public DNS for the ping, the
 * SDKs' servers) to a closed local port, so nothing reaches a real remote host; gives the selector
 * it replaced.
 */
fun keepOffRemoteHosts(): ProxySelector = ProxySelector.getDefault().also {
    ProxySelector.setDefault(object : ProxySelector() {
        override fun select(uri: URI) = listOf(
            if (uri.host == "127.0.0.1") Proxy.NO_PROXY else Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 1))
        )
        override fun connectFailed(uri: URI?, sa: SocketAddress?, e: java.io.IOException?) {}
    })
}

/**
 * Runs the app as it starts on a device, with Robolectric as its host: the backend stand-in on
 * this machine, the app's base-URL setting pointed at it, then the launcher MainActivity with the
 * view models Hilt gives it.
 */
class AppDriver(private val compose: ComposeTestRule) : AutoCloseable {
    val backend: StubBackend = StubBackend().start(0)
    val app: KloxVpnApp = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<BaseActivity>
    lateinit var mainViewModel: MainViewModel
    lateinit var vpnViewModel: VpnServiceViewModel
    private val localOnly = LocalOnlyNetwork()
    private var services: VpnServices? = null

    /** The VPN services, once the system's part for them is played (see [VpnServices]). */
    val vpnServices: VpnServices get() = services ?: VpnServices(app).also { services = it }

    /** The app's HTTP requests as "path body", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val recorder: FoldableRequestInterceptor = { next ->
        { request -> requests += "${request.url.path} ${String(request.body.toByteArray())}"; next(request) }
    }

    init {
        // The app's time runs only in [step]s: an idle check that ran the clock forward on its own
        // would skip the splash's 500 ms while the data store reads the saved login.
        compose.mainClock.autoAdvance = false
        runBlocking { AppDataStore.getInstance(app).updateBaseUrl(backend.baseUrl()) }
        // The host's network: Robolectric's active network names no transport until it is given
        // one, and the app sends no request while it counts itself offline.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        FuelManager.instance.addRequestInterceptor(recorder)
        // The dashboard's permission dialog is a job of its own; the others start with it granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS)
    }

    val dataStore: AppDataStore get() = AppDataStore.getInstance(app)

    val route: String get() = mainViewModel.currentNavRoute

    /** Launches MainActivity, or the activity [intent] names (TvActivity). */
    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): AppDriver {
        scenario = ActivityScenario.launch(intent)
        scenario.onActivity {
            mainViewModel = ViewModelProvider(it)[MainViewModel::class.java]
            vpnViewModel = ViewModelProvider(it)[VpnServiceViewModel::class.java]
        }
        return this
    }

    /**
     * 10 ms of the compose clock and the main looper (answers arrive there): short steps, so that
     * each hop through the looper costs about what it costs on a device.
     */
    private fun step() {
        compose.mainClock.advanceTimeBy(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        services?.runStarts()
        Thread.sleep(2)
    }

    /** Lets [ms] of the app's time run: anything the app throws meanwhile fails the test. */
    fun runFor(ms: Long) = repeat((ms / 10).toInt()) { step() }

    /** Runs the compose clock and the main looper until [condition] holds. */
    fun waitFor(what: String, timeoutMs: Long = 60_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what (route $route)" }
            step()
        }
        compose.waitForIdle()
    }

    /** Waits for the route, then for the navigation's cross-fade, during which both screens show. */
    fun waitForRoute(expected: String, timeoutMs: Long = 60_000) {
        waitFor("route $expected", timeoutMs) { route == expected }
        runFor(1000)
    }

    /** Signs in through the sign-in screen's fields and button, and waits for the dashboard. */
    fun signIn(user: String, password: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(user)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(password)
        tap(hasText("Log In") and hasClickAction())
        waitForRoute("dashboard_screen")
    }

    fun launchAndSignIn(user: String, password: String) {
        launch().waitForRoute("sign_in_screen")
        signIn(user, password)
    }

    /**
     * Clicks the node through its click action: Robolectric's small default screen leaves parts of
     * the pages below the fold, where an injected touch would miss.
     */
    fun tap(matcher: SemanticsMatcher) {
        waitFor("a node to tap: ${matcher.description}") { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        runFor(100)
    }

    /**
     * Taps the clickable node showing [text] (a label may also stand as plain text beside it), once
     * it shows: a dialog or menu opened by the last tap needs a few frames of the app's time.
     */
    fun tap(text: String) {
        val node = hasText(text) and hasClickAction()
        waitFor("$text to tap") { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(node).performClick()
        runFor(100)
    }

    /**
     * Answers the VPN consent the app asked the system for (the dialog VpnService.prepare's intent
     * opens); once granted, prepare gives null, as on a device.
     */
    fun answerVpnConsent(granted: Boolean) {
        scenario.onActivity {
            val asked = checkNotNull(shadowOf(it).nextStartedActivityForResult) { "no consent asked for" }
            if (granted) ShadowVpnService.setPrepareResult(null)
            shadowOf(it).receiveResult(asked.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }
        waitFor("the consent answer") { true }
    }

    /**
     * Answers the Google account chooser the app opened (see [ShadowCredentialManager]): [email]
     * picks that account, null dismisses the chooser.
     */
    fun answerGoogleSignIn(email: String?) {
        waitFor("the Google account chooser") { ShadowCredentialManager.chooser != null }
        ShadowCredentialManager.chooser?.invoke(email)
        ShadowCredentialManager.chooser = null
        runFor(100)
    }

    /** The activity window's views, the decor view first. */
    fun views(): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) { out += v; (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } } }
        scenario.onActivity { walk(it.window.decorView) }
        return out
    }

    /** The texts the current screen shows, in order. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach(::walk)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
        return out
    }

    override fun close() {
        // A test that failed half-way must still leave the next one a fresh start.
        runCatching { if (::scenario.isInitialized) scenario.close() }
        backend.stop()
        localOnly.close()
        FuelManager.instance.removeRequestInterceptor(recorder)
        // Robolectric gives the next test a new application and data folder, while the app's
        // process-wide singletons would keep this test's.
        listOf(AppDataStore::class.java, OpenVpnServiceConnection::class.java,
            OtherVpnServiceConnection::class.java, ProfileManager::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        val notifications = AppDataStore::class.java.getDeclaredField("dataStoreForNotifications\$delegate")
            .apply { isAccessible = true }.get(null)
        notifications.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(notifications, null)
        // OneSignal's SDK is one of them: the next test's application starts a fresh one.
        val oneSignal = OneSignal::class.java.getDeclaredField("oneSignal\$delegate").apply { isAccessible = true }.get(null)
        oneSignal.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(oneSignal, OneSignalImp())
    }
}

/**
 * Plays the system's part for the VPN services, which Robolectric neither starts nor binds: it
 * creates the app's VpnService and the engines' services, answers the app's binds with their
 * binders and runs each start the app asks for.
 */
class VpnServices(private val app: Application) {
    val vpnService: ServiceController<VpnService>
    private val engines: Map<String, ServiceController<out Service>>
    private var startId = 0
    private var lastStart: Intent? = null

    init {
        vpnService = Robolectric.buildService(VpnService::class.java).create()
        val openVpnService = Robolectric.buildService(OpenVPNService::class.java).create()
        val shadowsocks = Robolectric.buildService(ShadowsocksVpnTunnelService::class.java).create()
        engines = listOf(vpnService, openVpnService, Robolectric.buildService(OpenConnectService::class.java).create())
            .associateBy { it.get().javaClass.name }
        bindable(Intent(app, VpnService::class.java), vpnService.get())
        bindable(Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE), openVpnService.get())
        bindable(Intent(app, ShadowsocksVpnTunnelService::class.java), shadowsocks.get())
    }

    private fun bindable(intent: Intent, service: Service) = shadowOf(app)
        .setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))

    /** Runs the start commands the app has sent since the last call. */
    fun runStarts() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Robolectric lists binds as starts too: the app's binds carry no extras, or are the
            // start's own intent again (OpenVPN).
            if (intent.extras == null || intent === lastStart) continue
            lastStart = intent
            engines[intent.component?.className]?.withIntent(intent)?.startCommand(0, ++startId)
        }
    }
}

/**
 * Nothing in a test may reach a real remote host: connections to any host but this machine go to
 * a closed local port, and the ping while connected probes a port open here.
 */
class LocalOnlyNetwork : Closeable {
    private val defaultProxySelector = keepOffRemoteHosts()
    private val pingTarget = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    init {
        System.setProperty("klox.ping.hosts", "127.0.0.1")
        System.setProperty("klox.ping.port", pingTarget.localPort.toString())
    }

    override fun close() {
        ProxySelector.setDefault(defaultProxySelector)
        pingTarget.close()
    }
}
