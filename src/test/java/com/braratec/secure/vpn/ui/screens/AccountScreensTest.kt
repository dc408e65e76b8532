package com.braratec.secure.vpn.ui.screens

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import cafe.adriel.lyricist.rememberStrings
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.persistent.OpenVpnServiceConnection
import com.braratec.secure.vpn.data.persistent.OtherVpnServiceConnection
import com.braratec.secure.vpn.data.repo.app_status.AppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.NetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.NotificationRepository
import com.braratec.secure.vpn.data.repo.vpn.TheVpnStatus
import com.braratec.secure.vpn.data.vpn.ConnectionController
import com.braratec.secure.vpn.ui.i18n.Localesi18nAsMap
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.destinations.ProfileScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PurchasePageScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignInScreenDestination
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/**
 * Profile and purchase pages in the app's NavGraph, with the view models built from the classes
 * Hilt binds and signed in against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {

    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = AppDataStore(context)
    private val backend = StubBackend().start(0)
    private lateinit var nav: NavHostController

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper and the compose clock until the condition holds, for at most 10 s. */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The splash's delay runs on the compose clock.
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Signs premium@example.com in and shows the profile page. */
    private fun showProfile(): MainViewModel {
        runBlocking { store.updateTempBaseUrl(backend.baseUrl()) }
        val vpnStatus = TheVpnStatus(store)
        val appStatus = AppStatus(store)
        val vm = MainViewModel(store, vpnStatus, NetworkMonitoringRepository(store), appStatus,
            NotificationRepository(context, store).apply { initialize() })
        val openVpn = OpenVpnServiceConnection(context)
        val other = OtherVpnServiceConnection(context)
        val vpnVm = VpnServiceViewModel(store, vpnStatus, NetworkMonitoringRepository(store), appStatus, openVpn, other,
            ConnectionController(vpnStatus, appStatus, openVpn, other, store))
        vm.tryToLogin("premium@example.com", "premium-pass")
        await("the login") { vm.navigateTo.value == "dashboard" }
        compose.setContent {
            nav = rememberNavController()
            val lyricist = rememberStrings(Localesi18nAsMap, currentLanguageTag = "en")
            DestinationsNavHost(
                navGraph = NavGraphs.root,
                startRoute = ProfileScreenDestination,
                navController = nav,
                dependenciesContainerBuilder = {
                    dependency(lyricist)
                    dependency(vm)
                    dependency(vpnVm)
                },
            )
        }
        return vm
    }

    @Test
    fun profileShowsTheAccountAndLogsOutToSignIn() {
        showProfile()
        compose.onNodeWithText("premium@example.com").assertExists()
        compose.onNodeWithText("Active").assertExists()
        compose.onNodeWithText("31 Dec 2099").assertExists()

        compose.onNodeWithText("Log Out").performClick()
        compose.onNodeWithText("Proceed").performClick()
        await("sign-in") { nav.currentDestination?.route == SignInScreenDestination.route }
        assertFalse(runBlocking { store.isLoggedIn() })
    }

    @Test
    fun purchasePageListsThePlansAndShowsAnUnpaidPurchase() {
        showProfile()
        compose.runOnUiThread { nav.navigate(PurchasePageScreenDestination("ProfileScreen").route) }
        compose.onNodeWithText("Premium unlocks every server and protocol.").assertExists()
        compose.onNodeWithText("1 Month").assertExists()
        compose.onNodeWithText("12 Months").assertExists()

        // The SSLCommerz stand-in answers unpaid: the failure stays on the page.
        compose.onNodeWithText("6 Months").performClick()
        await("the failure") {
            compose.onAllNodes(hasText("The payment was not completed. Please try again.")).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(24.99, IntegrateSSLCommerz.getLastInitialization().totalAmount, 0.001)
        assertEquals(PurchasePageScreenDestination.route, nav.currentDestination?.route)
    }
}
