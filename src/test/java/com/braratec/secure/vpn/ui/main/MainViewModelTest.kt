/*
 * Drives MainViewModel through sign-up, OTP, password reset, sign-in, base-URL checks and
 * server-list filtering, building it by hand on one shared AppDataStore. Actions on the view model
 * finish later, so each test triggers one and then polls a state field through await, which pumps
 * Robolectric's main looper between checks. OTPs are read back from StubBackend with latestOtp,
 * and the backend is stopped after each test. The server-list tests replace the fetched data with
 * a fixed four-server response.
 */
package com.braratec.secure.vpn.ui.main

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.api_response.SignUpResponseData
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.repo.app_status.AppStatus
import com.braratec.secure.vpn.data.repo.network_monitoring.NetworkMonitoringRepository
import com.braratec.secure.vpn.data.repo.notification.NotificationRepository
import com.braratec.secure.vpn.data.repo.vpn.TheVpnStatus
import com.google.gson.Gson
import java.net.ServerSocket
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/**
 * MainViewModel built from the classes Hilt binds, against the backend stand-in on a local port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val store = AppDataStore(context)
    /**
     * JUnit builds a new instance for each test method, so each test gets its own backend, which
     * stopBackend stops afterwards.
     */
    private val backend = StubBackend().start(0)

    @After
    fun stopBackend() = backend.stop()

    private fun viewModel(): MainViewModel {
        // Written before the view model is constructed, so the temporary base URL already names
        // the local backend when the view model first reads the store.
        runBlocking { store.updateTempBaseUrl(backend.baseUrl()) }
        // OneSignal is set up at app start (KloxVpnApp); its servers answer nothing here.
        return MainViewModel(store, TheVpnStatus(store), NetworkMonitoringRepository(store), AppStatus(store),
            NotificationRepository(context, store).apply { initialize() })
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails with the description once 10 s of wall-clock time have passed, checked before
            // each pump.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Running queued main-looper tasks lets posted results land, and the short sleep gives
            // background work real time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * navigateTo holds the destination as a plain string, such as "otp_verification" or
     * "dashboard".
     */
    private fun MainViewModel.awaitNavigation(event: String) = await(event) { navigateTo.value == event }

    @Test
    fun signUpVerifyResendAndSignInLandsOnTheDashboardWithServers() {
        val vm = viewModel()
        vm.tryToSignUp(context, "new@example.com", "secret-1")
        vm.awaitNavigation("otp_verification")
        // Kept so the resent code can be told apart from the first one.
        val firstOtp = backend.latestOtp("new@example.com")

        vm.resendOtpCode("sign_up")
        await("a new OTP") { backend.latestOtp("new@example.com") != firstOtp }
        await("the resend countdown") { vm.otpTimer.value.toInt() == 10 }
        // The countdown is seen at 10, then 10 s of looper time are run and it must be at 0, so it
        // ticks on the main looper's clock rather than on wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(0, vm.otpTimer.value.toInt())

        vm.submitOtpCode("sign_up", backend.latestOtp("new@example.com"))
        vm.awaitNavigation("splash_screen_page")
        vm.tryToLogin("new@example.com", "secret-1", false, true)
        vm.awaitNavigation("dashboard")
        assertTrue(vm.getFilteredVpnServerList(null).isNotEmpty())
        // A free user: premium servers locked, and the first free server of the default protocol picked.
        assertTrue(vm.lockPremiumServer)
        // Polled, because the initial selection is set after sign-in has already navigated.
        await("the initial server") { vm.applicationSettings.selectedServer?.type == 2 }
    }

    @Test
    fun wrongPasswordShowsTheSignInError() {
        val vm = viewModel()
        vm.tryToLogin("premium@example.com", "not-the-password")
        // The message arrives later; navigateTo staying "none" shows that no screen change was
        // requested.
        await("the error") { vm.signInPageErrorMessage.isNotEmpty() }
        assertEquals("Invalid e-mail address or password.", vm.signInPageErrorMessage)
        assertEquals("none", vm.navigateTo.value)
    }

    @Test
    fun forgotPasswordThenResetThenSignInWithTheNewPassword() {
        val vm = viewModel()
        vm.requestForgotPasswordOtp("premium@example.com")
        vm.awaitNavigation("otp_verification")
        vm.submitOtpCode("forgot_pass", backend.latestOtp("premium@example.com"))
        vm.awaitNavigation("password_reset")
        // A reset the server refuses keeps the saved password.
        val saved = runBlocking { store.getUserPassword() }
        vm.resetPassword("short")
        await("the refusal") { vm.resetPasswordPageErrorMessage.isNotEmpty() }
        assertEquals(saved, runBlocking { store.getUserPassword() })
        vm.resetPassword("changed-pass")
        vm.awaitNavigation("splash_screen_page")
        vm.tryToLogin("premium@example.com", "changed-pass")
        vm.awaitNavigation("dashboard")
        // The premium account is not locked out of premium servers, unlike the free account in the
        // sign-up test.
        assertEquals(false, vm.lockPremiumServer)
    }

    @Test
    fun baseUrlCheckKeepsAnAnsweringHostAndFailsOverWhenItIsSilent() {
        val vm = viewModel()
        // The stored base URL, not the temporary one, is set to the answering backend before the
        // first check.
        runBlocking { store.updateBaseUrl(backend.baseUrl()) }
        vm.checkIfBaseURLChangeRequired(UUID.randomUUID().toString())
        // baseurlFixingStatus reaches 10 when a check has finished, both when the host answers
        // and, as the second half asserts, when the search fails.
        await("the check") { vm.baseurlFixingStatus.value == 10 }
        assertEquals(AppCurrentStatus.BASE_URL_FIXED, vm.applicationCurrentStatus)

        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening, so connections there are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        runBlocking { store.updateBaseUrl("http://127.0.0.1:$closedPort/") }
        vm.checkIfBaseURLChangeRequired(UUID.randomUUID().toString())
        await("the fallback search") { vm.applicationCurrentStatus == AppCurrentStatus.BASE_URL_FIXING_FAILED }
        assertEquals(10, vm.baseurlFixingStatus.value)
    }

    /**
     * Four servers in two countries with types 1, 6, 5 and 6; only JP-2 carries a config, only
     * DE-1 is marked for streaming and only JP-1 for gaming.
     */
    private val servers = Gson().fromJson("""{"user_type":2,"servers":[
        {"ip_id":1,"type":1,"countryName":"Japan","server_name":"JP-1","is_gaming":1,"priority":1},
        {"ip_id":2,"type":6,"config":"cfg","countryName":"Japan","server_name":"JP-2","priority":2},
        {"ip_id":3,"type":5,"countryName":"Germany","server_name":"DE-1","is_online_stream":1,"priority":3},
        {"ip_id":4,"type":6,"countryName":"Germany","server_name":"DE-2","priority":4}]}""",
        SignUpResponseData::class.java)

    /**
     * Flattens the country groups into sorted server ids, so the assertions ignore grouping and
     * order.
     */
    private fun MainViewModel.ids(search: String? = null) =
        getFilteredVpnServerList(search).flatMap { c -> c.server_list.map { it.ipId } }.sortedBy { it }

    @Test
    fun serverListFiltersByProtocolCategoryAndSearch() {
        val vm = viewModel().apply { signUpResponseData = servers }
        // With no protocol or category chosen, all four servers are listed.
        assertEquals(listOf(1, 2, 3, 4), vm.ids())
        // OpenVPN UDP also lists TCP servers that carry a config.
        vm.serverListSelectedProtocol = 1
        // Id 2 is a type-6 server with a config; id 4 is type 6 without one and is left out.
        assertEquals(listOf(1, 2), vm.ids())
        vm.serverListSelectedProtocol = 0
        vm.serverListSelectedCategory = "Streaming"
        // Only DE-1 has is_online_stream set.
        assertEquals(listOf(3), vm.ids())
        vm.serverListSelectedCategory = "All"
        // The lower-case "jap" still matches "Japan", giving both Japanese servers.
        assertEquals(listOf(1, 2), vm.ids("jap"))
    }

    @Test
    fun favouritesToggleIntoTheListAndTheTabs() {
        val vm = viewModel().apply { signUpResponseData = servers }
        vm.updateFavouriteServerIDList(3)
        // Polled, because the toggle reaches favouriteServerIDList only after the store has been
        // updated.
        await("the favourite") { vm.favouriteServerIDList == listOf(3) }
        vm.serverListSelectedCategory = "Favourite"
        assertEquals(listOf(3), vm.ids())
        // Called explicitly; the favourite entries and the tab order are checked only after this
        // call.
        vm.gatherFavouriteServerList()
        await("the favourite list") { vm.favouriteServerList.map { it.id } == listOf(3) }
        // Once a favourite exists, a "Favourite" tab comes first in serverListTabs.
        assertEquals("Favourite", vm.serverListTabs.first().first)

        vm.updateFavouriteServerIDList(3)
        await("the removal") { vm.favouriteServerIDList.isEmpty() }
        // Removing the last favourite while its tab is selected moves the selection back to "All"
        // and drops the tab.
        assertEquals("All", vm.serverListSelectedCategory)
        assertTrue(vm.serverListTabs.none { it.first == "Favourite" })
    }
}
