package com.braratec.secure.vpn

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
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.openvpn.core.ProfileManager
import com.braratec.secure.vpn.ui.base.BaseActivity
import com.braratec.secure.vpn.ui.main.MainActivity
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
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
    private val defaultProxySelector = keepOffRemoteHosts()
    val backend: StubBackend = StubBackend().start(0)
    val app: KloxVpnApp = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<BaseActivity>
    lateinit var mainViewModel: MainViewModel
    lateinit var vpnViewModel: VpnServiceViewModel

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
        Thread.sleep(2)
    }

    /** Lets [ms] of the app's time run: anything the app throws meanwhile fails the test. */
    fun runFor(ms: Long) = repeat((ms / 10).toInt()) { step() }

    /** Runs the compose clock and the main looper until [condition] holds. */
    fun waitFor(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what (route $route)" }
            step()
        }
        compose.waitForIdle()
    }

    /** Waits for the route, then for the navigation's cross-fade, during which both screens show. */
    fun waitForRoute(expected: String, timeoutMs: Long = 30_000) {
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

    /**
     * Clicks the node through its click action: Robolectric's small default screen leaves parts of
     * the pages below the fold, where an injected touch would miss.
     */
    fun tap(matcher: SemanticsMatcher) {
        compose.onAllNodes(matcher).onFirst().performSemanticsAction(SemanticsActions.OnClick)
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
        if (::scenario.isInitialized) scenario.close()
        backend.stop()
        ProxySelector.setDefault(defaultProxySelector)
        // Robolectric gives the next test a new application and data folder, while the app's
        // process-wide singletons would keep this test's.
        listOf(AppDataStore::class.java, OpenVpnServiceConnection::class.java,
            OtherVpnServiceConnection::class.java, ProfileManager::class.java).forEach {
            it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        val notifications = AppDataStore::class.java.getDeclaredField("dataStoreForNotifications\$delegate")
            .apply { isAccessible = true }.get(null)
        notifications.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(notifications, null)
    }
}
