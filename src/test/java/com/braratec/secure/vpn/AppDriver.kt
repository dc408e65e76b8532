package com.braratec.secure.vpn

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.openvpn.core.ProfileManager
import com.braratec.secure.vpn.ui.main.MainActivity
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stub.backend.StubBackend

/**
 * Runs the app as it starts on a device, with Robolectric as its host: the backend stand-in on
 * this machine, the app's base-URL setting pointed at it, then the launcher MainActivity with the
 * view models Hilt gives it.
 */
class AppDriver(private val compose: ComposeTestRule) : AutoCloseable {
    val backend: StubBackend = StubBackend().start(0)
    val app: KloxVpnApp = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var mainViewModel: MainViewModel
    lateinit var vpnViewModel: VpnServiceViewModel

    init {
        runBlocking { AppDataStore.getInstance(app).updateBaseUrl(backend.baseUrl()) }
    }

    val dataStore: AppDataStore get() = AppDataStore.getInstance(app)

    val route: String get() = mainViewModel.currentNavRoute

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): AppDriver {
        scenario = ActivityScenario.launch(intent)
        scenario.onActivity {
            mainViewModel = ViewModelProvider(it)[MainViewModel::class.java]
            vpnViewModel = ViewModelProvider(it)[VpnServiceViewModel::class.java]
        }
        return this
    }

    /** Runs the compose clock and the main looper (answers arrive there) until [condition] holds. */
    fun waitFor(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what (route $route)" }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        compose.waitForIdle()
    }

    fun waitForRoute(expected: String, timeoutMs: Long = 30_000) =
        waitFor("route $expected", timeoutMs) { route == expected }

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
