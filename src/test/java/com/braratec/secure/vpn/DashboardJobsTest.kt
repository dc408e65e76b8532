package com.braratec.secure.vpn

import android.Manifest
import android.content.Context
import android.content.Intent
import android.app.NotificationManager
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.Lifecycle
import com.braratec.secure.vpn.data.models.NetworkStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.main.MainActivity
import com.braratec.secure.vpn.ui.services.OneSignalNotificationServiceExtension
import com.braratec.secure.vpn.ui.util.UPGRADE_PAGE_URL
import com.google.gson.JsonObject
import com.onesignal.OneSignal
import com.onesignal.core.internal.time.impl.Time
import com.onesignal.notifications.internal.Notification
import com.onesignal.notifications.internal.NotificationReceivedEvent
import com.onesignal.user.internal.Subscription
import com.sslwireless.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import stub.backend.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/** The dashboard and the screens and background work around it, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DashboardJobsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /** A verified free account, made over the backend's own sign-up and OTP endpoints. */
    private fun AppDriver.freeAccount(email: String): Pair<String, String> {
        fun post(path: String, vararg fields: Pair<String, String>) =
            (URL(backend.baseUrl() + path).openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                doOutput = true
                outputStream.use { out -> out.write(JsonObject().apply { fields.forEach { addProperty(it.first, it.second) } }.toString().toByteArray()) }
                inputStream.close()
            }
        post("v1/app/sign-up", "username" to email, "password" to "free-pass", "password_confirmation" to "free-pass")
        post("v1/app/token-verification", "username" to email, "token" to backend.latestOtp(email))
        return email to "free-pass"
    }

    private fun AppDriver.back(expected: String = "dashboard_screen") {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForRoute(expected)
    }

    private fun AppDriver.timerRuns() = texts().any { it.matches(Regex("\\d\\d:\\d\\d:\\d\\d")) && it != "00:00:00" }

    private fun AppDriver.shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun AppDriver.upgradePageOpened() =
        generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString == UPGRADE_PAGE_URL }

    @Test
    fun dashboard() = AppDriver(compose).use { d ->
        val (email, password) = d.freeAccount("free.user@example.com")
        shadowOf(d.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        d.launchAndSignIn(email, password)
        // Without the notification permission the dashboard asks for it first.
        d.waitFor("the permission dialog") { d.shown("Permission Required") }
        d.tap("Proceed")
        d.scenario.onActivity { assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(it).lastRequestedPermission.requestedPermissions) }
        shadowOf(d.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        // Top bar and bottom nav.
        for ((target, route) in listOf("Profile" to "profile_screen", "Settings" to "settings_screen",
            "About" to "about_us_screen", "Notifications" to "notification_screen")) {
            compose.onNodeWithContentDescription(target).performClick()
            d.waitForRoute(route)
            d.back()
        }
        d.tap("Quick Access")
        d.waitForRoute("quick_access_screen")
        d.back()
        d.tap("Split Tunnel")
        d.waitForRoute("split_tunnel_screen")
        d.back()

        // A free account is asked to pay on connect: "Proceed" opens the upgrade page, "Skip for Now"
        // goes on to the VPN consent; a refused consent leaves the VPN off.
        d.tap("CONNECT")
        d.tap("Proceed")
        assertTrue(d.upgradePageOpened())
        d.tap("CONNECT")
        d.tap("Skip for Now")
        d.answerVpnConsent(granted = false)
        assertEquals("VPN permission denied", ShadowToast.getTextOfLatestToast())
        assertEquals(VpnConnectivityStatus.STOPPED, d.vpnViewModel.vpnConnectivityStatus)
        // One long swipe in from the right edge asks for the consent once (earlier requests put aside).
        fun requestsForResult(): Int {
            var n = 0
            d.scenario.onActivity { n = generateSequence { shadowOf(it).nextStartedActivityForResult }.count() }
            return n
        }
        requestsForResult()
        compose.onRoot().performTouchInput { swipeLeft(startX = right - 5f, endX = left + 20f) }
        d.runFor(100)
        assertEquals(1, requestsForResult())

        d.vpnServices
        d.tap("CONNECT")
        d.tap("Skip for Now")
        d.answerVpnConsent(granted = true)
        d.waitFor("connected with the timer running") { "DISCONNECT" in d.texts() && d.timerRuns() }
        d.waitFor("byte counts and ping") { d.texts().count { it == "0 b" } < 2 && d.texts().any { it.endsWith(" ms") } }
        d.tap("DISCONNECT")
        d.waitFor("Disconnected") { d.shown("Disconnected") }

        // Without a network the connect ends in the no-internet dialog.
        val connectivity = d.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setDefaultNetworkActive(false)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        d.waitFor("no network") { d.vpnViewModel.networkStatus == NetworkStatus.NOT_CONNECTED }
        d.tap("CONNECT")
        d.tap("Skip for Now")
        d.waitFor("the no-internet dialog") { d.shown("Internet Connectivity Issue") }
        d.tap("Ok")
        assertEquals(VpnConnectivityStatus.STOPPED, d.vpnViewModel.vpnConnectivityStatus)
    }

    @Test
    fun serverList() = AppDriver(compose).use { d ->
        val (email, password) = d.freeAccount("free.user@example.com")
        ShadowVpnService.setPrepareResult(null)
        d.launchAndSignIn(email, password)
        d.tap("United States")
        d.waitForRoute("server_list_screen")
        assertTrue(d.texts().containsAll(listOf("All", "Free", "Streaming", "Gaming", "Germany", "Japan")))

        // Categories, protocol filter and search narrow the list.
        d.tap("Free")
        d.waitFor("the free servers") { d.shown("United States") && d.shown("Germany") && !d.shown("Japan") }
        d.tap("All")
        compose.onNodeWithContentDescription("Protocol filter").performClick()
        d.tap("ShadowSocks")
        d.waitFor("ShadowSocks only") { !d.shown("United States") && d.shown("Germany") && d.shown("Japan") }
        compose.onNodeWithContentDescription("Search").performClick()
        d.waitFor("the search field") { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Japan")
        d.waitFor("the search result") { d.shown("JP-TYO-01") && !d.shown("DE-FRA-01") }
        // A premium server is locked for a free account.
        d.tap("JP-TYO-01")
        d.waitFor("the premium dialog") { d.shown("Upgrade your profile") }
        d.tap("Not Interested")
        compose.onNodeWithContentDescription("Close search").performClick()

        // A favourite gets its own category.
        d.tap("Germany")
        compose.onNodeWithContentDescription("Favourite").performClick()
        d.waitFor("the Favourite category") { d.shown("Favourite") }
        d.tap("Favourite")
        d.waitFor("only the favourite") { d.shown("Germany") && !d.shown("Japan") }

        // Refresh logs in again for a fresh list.
        val logins = d.requests.count { it.startsWith("/v1/app/login") }
        compose.onNodeWithContentDescription("Refresh").performClick()
        d.waitFor("the refresh") { d.requests.count { it.startsWith("/v1/app/login") } > logins }

        // Choosing a free server connects it, after the payment prompt is skipped.
        d.vpnServices
        d.tap("DE-FRA-01")
        d.tap("Skip for Now")
        d.waitForRoute("dashboard_screen")
        d.waitFor("CONNECTED") { d.vpnViewModel.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        assertEquals(201, d.vpnViewModel.applicationSettings.selectedServer?.ipId)
    }

    @Test
    fun quickAccess() = AppDriver(compose).use { d ->
        ShadowVpnService.setPrepareResult(null)
        d.vpnServices
        d.launchAndSignIn("premium@example.com", "premium-pass")
        d.tap("CONNECT")
        d.waitFor("CONNECTED") { d.vpnViewModel.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        val first = d.vpnViewModel.applicationSettings.selectedServer!!
        d.mainViewModel.updateFavouriteServerIDList(202)
        // Both are stored in the background; the screen reads them once, as it opens.
        d.waitFor("both stored") {
            runBlocking { d.dataStore.getFavouriteServerIdList() == listOf(202) && d.dataStore.getLastConnectedServerList().isNotEmpty() }
        }

        d.tap("Quick Access")
        d.waitForRoute("quick_access_screen")
        d.waitFor("both lists") { d.shown("Favourite Servers") && d.shown("Last Connected Servers") }
        assertTrue(d.shown("United States, ${first.serverName}"))
        // While connected, another server asks before switching.
        d.tap("Germany, DE-FRA-02")
        d.tap("Proceed")
        d.waitForRoute("dashboard_screen")
        d.waitFor("connected to the favourite") {
            d.vpnViewModel.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED &&
                d.vpnViewModel.applicationSettings.selectedServer?.ipId == 202
        }
    }

    @Test
    fun profileAndTheExpiredGate() = AppDriver(compose).use { d ->
        d.launchAndSignIn("expired@example.com", "expired-pass")
        d.waitFor("the gate") { d.shown("Subscription Expired") && d.texts().any { it.startsWith("Expired on 31 Jan 2024.") } }
        d.tap("Profile")
        d.waitForRoute("profile_screen")
        assertTrue(d.texts().containsAll(listOf("expired@example.com", "Expired", "31 Jan 2024")))
        d.back()
        // Upgrading opens the payment page; back in the app the session is refreshed.
        d.waitFor("the gate") { d.shown("Subscription Expired") }
        d.tap("Upgrade")
        assertTrue(d.upgradePageOpened())
        val logins = d.requests.count { it.startsWith("/v1/app/login") }
        d.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        d.waitFor("the refresh") { d.requests.count { it.startsWith("/v1/app/login") } > logins }
    }

    @Test
    fun background() = AppDriver(compose).use { d ->
        ShadowVpnService.setPrepareResult(null)
        d.vpnServices
        // Push-id sync: OneSignal's servers would assign the push id; signed out, the app leaves
        // it to the next login, which carries it.
        d.launch()
        d.waitForRoute("sign_in_screen")
        d.scenario.onActivity { (OneSignal.User.pushSubscription as Subscription).model.id = "os-sub-1" }
        d.waitFor("the id change seen") { ShadowLog.getLogsForTag("MainViewModel").any { "OneSignal ID os-sub-1 not sent" in it.msg } }
        d.signIn("premium@example.com", "premium-pass")
        assertTrue(d.requests.single { it.startsWith("/v1/app/login") }.contains("\"onesignal_push_subscription_id\":\"os-sub-1\""))
        assertEquals("os-sub-1", runBlocking { d.dataStore.getReportedOneSignalPushSubscriptionID() })

        // Public IP from the backend's ping.php; ip-api can't be reached, so the flag follows the locale.
        d.waitFor("the IP and flag") { d.shown("127.0.0.1") && d.mainViewModel.countryCodeNow == "US" }
        compose.onNodeWithContentDescription("Flag of US").assertExists()
        d.waitFor("the banners") { d.mainViewModel.signUpResponseData?.bannerData?.any { it.title == "Stay safe on public Wi-Fi" } == true }

        // Ping while connected, and telemetry with Crashlytics absent: its breadcrumbs go to the log.
        d.tap("CONNECT")
        d.waitFor("the ping") { d.mainViewModel.pingStatistics?.avgTimeMs?.endsWith(" ms") == true }
        assertTrue(ShadowLog.getLogsForTag("VpnTelemetry").any { "state=CONNECTED" in it.msg })
    }

    /** The SDK keeps one instance of the app's extension for every push. */
    private val extension = OneSignalNotificationServiceExtension()

    /** Hands a push to the app's OneSignal extension as the SDK does: [custom] is the payload's "custom" part. */
    private fun AppDriver.push(title: String, custom: Map<String, Any>) =
        NotificationReceivedEvent(app, Notification(JSONObject(mapOf("title" to title, "alert" to "$title text",
            "custom" to JSONObject(mapOf("i" to title) + custom).toString())), Time()))
            .also { extension.onNotificationReceived(it) }

    @Test
    fun notifications() = AppDriver(compose).use { d ->
        d.launchAndSignIn("premium@example.com", "premium-pass")
        // Two pushes that arrive together are both stored.
        d.push("News", mapOf("u" to "https://www.app.example/news"))
        // A pageControl push is shown by the app itself, opening MainActivity with the page asked for.
        assertTrue(d.push("Sale", mapOf("a" to mapOf("pageControl" to "Price"))).isPreventDefault)
        val manager = d.app.getSystemService(NotificationManager::class.java)
        val open = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals("Price", open.getStringExtra("pageControlData"))
        d.waitFor("both pushes stored") { runBlocking { d.dataStore.getNotificationList() }.size == 2 }

        compose.onNodeWithContentDescription("Notifications").performClick()
        d.waitForRoute("notification_screen")
        d.waitFor("both listed and marked read") {
            d.shown("News") && d.shown("Sale text") && runBlocking { d.dataStore.getNotificationList() }.all { it.is_read == true }
        }
        d.tap("Sale")
        assertTrue(d.upgradePageOpened())
        d.tap("News")
        d.waitFor("the web view") { d.route.startsWith("web_view_screen") }

        // Opened from the notification, the splash acts on the page asked for.
        d.scenario.close()
        d.launch(open)
        d.waitForRoute("dashboard_screen")
        assertTrue(d.upgradePageOpened())
    }

    @Test
    fun purchase() = AppDriver(compose).use { d ->
        // The stand-in's expired accounts are made to force payment, which sends sign-in to the purchase page.
        (StubBackend::class.java.getDeclaredField("data").apply { isAccessible = true }.get(d.backend) as JsonObject)
            .addProperty("end_action_expired", "allow_login_and_force_payment_page")
        d.launch()
        d.waitForRoute("sign_in_screen")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("expired@example.com")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("expired-pass")
        d.tap("Log In")
        d.waitFor("the purchase page") { d.route.startsWith("purchase_page_screen") }
        assertTrue(d.texts().containsAll(listOf("Premium unlocks every server and protocol.", "1 Month", "6 Months", "12 Months")))

        // SSLCommerz answers unpaid: the failure stays on the page.
        d.tap("6 Months")
        d.waitFor("the failure") { d.shown("The payment was not completed. Please try again.") }
        val init = IntegrateSSLCommerz.getLastInitialization()
        assertEquals(24.99, init.totalAmount, 0.001)
        assertTrue(init.transactionId.matches(Regex("Klox\\d+PP2UUexpired@example.com")))

        // A paid answer is sent for verification; while billing can't confirm it, nothing changes.
        fun paid(on: Boolean) = IntegrateSSLCommerz::class.java.getDeclaredField("testPaidAnswer").apply { isAccessible = true }.set(null, on)
        paid(true)
        try {
            val logins = d.requests.count { it.startsWith("/v1/app/login") }
            d.tap("1 Month")
            d.waitFor("the verification") { d.requests.any { it.startsWith("/v1/app/payment/verification") } }
            val verification = d.requests.single { it.startsWith("/v1/app/payment/verification") }
            assertTrue(IntegrateSSLCommerz.getLastInitialization().transactionId in verification && "\"price\":\"4.99\"" in verification)
            d.waitFor("the failure") { !d.mainViewModel.showProgressBar.value && d.shown("The payment was not completed. Please try again.") }
            assertTrue(d.route.startsWith("purchase_page_screen"))
            assertEquals(logins, d.requests.count { it.startsWith("/v1/app/login") })

            // Once the backend confirms it, the app logs in again and gets the new subscription.
            StubBackend::class.java.getDeclaredField("billingAnswersPaid").apply { isAccessible = true }.set(d.backend, true)
            d.tap("1 Month")
            d.waitForRoute("payment_success_screen")
            assertEquals(logins + 1, d.requests.count { it.startsWith("/v1/app/login") })
            assertEquals(false, d.mainViewModel.signUpResponseData?.userInfo?.isUserExpired)
        } finally {
            paid(false)
        }
    }
}
