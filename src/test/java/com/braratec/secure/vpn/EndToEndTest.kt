package com.braratec.secure.vpn

import android.os.SystemClock
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A new user's ways through the app as it starts: sign up to logout, and Google's sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EndToEndTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun AppDriver.type(vararg values: String) =
        values.forEachIndexed { i, v -> compose.onAllNodes(hasSetTextAction())[i].performTextInput(v) }

    /** The selected-server card opens the server list once the VPN consent is given; a free WireGuard server there connects. */
    private fun AppDriver.connectFreeWireGuardServer(card: String) {
        tap(card)
        answerVpnConsent(granted = true)
        waitForRoute("server_list_screen")
        vpnServices
        compose.onNodeWithContentDescription("Protocol filter").performClick()
        tap("WireGuard")
        tap("United States")
        tap("US-NY-02")
        // A free account is asked to pay first; skipping connects.
        tap("Skip for Now")
        waitForRoute("dashboard_screen")
    }

    @Test
    fun signUpVerifySignInConnectWireGuardDisconnectLogOut() = AppDriver(compose).use { d ->
        val email = "new.user@example.com"
        d.launch()
        d.waitForRoute("sign_in_screen")
        d.tap("Sign Up Now")
        d.waitForRoute("sign_up_screen")
        d.type(email, "secret-1", "secret-1")
        d.tap("Sign Up")
        d.waitForRoute("otp_verification_screen/{redirectFrom}")
        d.type(d.backend.latestOtp(email))
        d.tap("Submit")
        d.waitForRoute("sign_in_screen")

        // Sign-in comes prefilled with the new account.
        d.tap("Log In")
        d.waitForRoute("dashboard_screen")

        d.connectFreeWireGuardServer(card = "United States")
        d.waitFor("the timer to run") { d.texts().any { it.matches(Regex("\\d\\d:\\d\\d:\\d\\d")) && it != "00:00:00" } }
        assertEquals(VpnConnectivityStatus.CONNECTED, d.vpnViewModel.vpnConnectivityStatus)

        d.tap("DISCONNECT")
        d.waitFor("STOPPED") { d.vpnViewModel.vpnConnectivityStatus == VpnConnectivityStatus.STOPPED }
        d.waitFor("Disconnected shown") { "Disconnected" in d.texts() }

        compose.onNodeWithContentDescription("Profile").performClick()
        d.waitForRoute("profile_screen")
        d.tap("Log Out")
        d.tap("Proceed")
        d.waitForRoute("sign_in_screen")
        // And stays signed out past the session refresh that connecting scheduled.
        val later = SystemClock.uptimeMillis() + 6_000
        d.waitFor("the refresh's time") { SystemClock.uptimeMillis() >= later }
        assertEquals("sign_in_screen", d.route)
        assertFalse(runBlocking { d.dataStore.isLoggedIn() })
    }

    @Test
    fun googleSignInDismissedThenAccountPickedConnects() = AppDriver(compose).use { d ->
        val email = "google.user@example.com"
        d.launch()
        d.waitForRoute("sign_in_screen")
        // A dismissed account chooser hides the progress overlay and stays on sign-in.
        d.tap("Log In With Google")
        d.answerGoogleSignIn(null)
        d.waitFor("the overlay hidden") { !d.mainViewModel.showProgressBar.value }
        assertEquals("sign_in_screen", d.route)

        // A picked account is signed up on the spot as a free one.
        d.tap("Log In With Google")
        d.answerGoogleSignIn(email)
        d.waitForRoute("dashboard_screen")
        // Google's sign-in leaves no server selected.
        d.connectFreeWireGuardServer(card = "Choose a server")
        d.waitFor("connected") { d.vpnViewModel.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED }
        compose.onNodeWithContentDescription("Profile").performClick()
        d.waitForRoute("profile_screen")
        d.waitFor("the account's e-mail") { email in d.texts() }
    }
}
