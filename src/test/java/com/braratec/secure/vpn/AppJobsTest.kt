/*
 * Robolectric tests that drive the whole app from its launcher activity through an AppDriver,
 * which every test opens with the shared compose rule and closes through use. Each test acts
 * through the UI and then checks the results in the driver's data store, view models, the shadowed
 * platform services or the backend's recorded requests. A later start is simulated by closing the
 * driver's scenario and launching again, so whatever must survive has to be stored before the
 * close.
 */
package com.braratec.secure.vpn

import android.app.UiModeManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.WindowCompat
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.data.util.Constants
import com.braratec.secure.vpn.ui.i18n.BanglaString
import com.braratec.secure.vpn.ui.i18n.EnglishString
import com.braratec.secure.vpn.ui.main.TvActivity
import com.braratec.secure.vpn.ui.services.VpnService
import com.braratec.secure.vpn.ui.theme.KloxTheme
import com.braratec.secure.vpn.ui.theme.toM3ColorScheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Jobs 1, 8, 9, 11, 17 and 18 of PROJECT.md, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    /**
     * The empty rule starts no activity of its own, so tests launch and relaunch activities
     * through the driver while the rule still finds their Compose nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startGoesToSignInAndASavedLoginIsRestoredToTheDashboard(): Unit = AppDriver(compose).use { d ->
        d.launch().waitForRoute("sign_in_screen")
        // The base-URL check found the backend stand-in answering.
        assertEquals(d.backend.baseUrl(), runBlocking { d.dataStore.getTempBaseUrl() })
        // The login must be saved before the scenario closes, because the next launch is expected
        // to restore it without showing the sign-in screen.
        d.signIn("premium@example.com", "premium-pass")

        d.scenario.close()
        // Every route seen while waiting is collected, so even a brief pass through sign-in on the
        // way to the dashboard fails the assertion below.
        val seen = mutableSetOf<String>()
        d.launch().waitFor("the dashboard") { seen += d.route; d.route == "dashboard_screen" }
        assertFalse(seen.toString(), "sign_in_screen" in seen)
        assertEquals("premium@example.com", d.mainViewModel.signUpResponseData?.userInfo?.userName)
    }

    @Test
    fun settingsSaveTheKillSwitchAndApplyAndRememberTheTheme(): Unit = AppDriver(compose).use { d ->
        d.launchAndSignIn("premium@example.com", "premium-pass")
        d.tap(hasContentDescription("Settings"))
        d.waitForRoute("settings_screen")

        // The tap acts on the toggleable node, and the wait polls the stored settings until the
        // kill switch flag reads true.
        d.tap(isToggleable())
        d.waitFor("the kill switch saved") { runBlocking { d.dataStore.getAppSettings().enableKillSwitch } }

        d.tap(hasText("Night") and hasClickAction())
        val nightBg = KloxTheme.NIGHT.colors.bg.toArgb()
        // Null unless the first root view's background is a plain ColorDrawable, so the wait keeps
        // retrying until the theme has painted the window with the Night background.
        fun windowBg() = d.views().first().let { (it.background as? ColorDrawable)?.color }
        d.waitFor("the Night window") { windowBg() == nightBg }
        // Every surface container role, the bottom bar's among them, takes the theme's surface.
        assertEquals(KloxTheme.NIGHT.colors.surface, KloxTheme.NIGHT.colors.toM3ColorScheme(true).surfaceContainer)
        d.scenario.onActivity {
            // The system's light mode gave the bars dark icons; the dark theme turns them light.
            val bars = WindowCompat.getInsetsController(it.window, it.window.decorView)
            assertFalse(bars.isAppearanceLightStatusBars || bars.isAppearanceLightNavigationBars)
        }
        // The theme name is also kept where the starting window can read it before the data store
        // is open.
        assertEquals("NIGHT", AppDataStore.peekThemeForLaunchWindow(d.app))

        // The next start: the app's night mode and the starting window follow the mirror.
        d.scenario.close()
        // Reflection runs applyPersistedNightMode on the existing application object; it has to
        // run before the relaunch so AppCompat's default night mode is already set.
        KloxVpnApp::class.java.getDeclaredMethod("applyPersistedNightMode").apply { isAccessible = true }.invoke(d.app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        d.launch().waitForRoute("dashboard_screen")
        assertEquals(UiModeManager.MODE_NIGHT_YES, AppDataStore.peekPublishedNightMode(d.app))
        d.waitFor("the Night window") { windowBg() == nightBg }
        // The stored theme flow still yields NIGHT after the restart, so the mirror and the data
        // store agree.
        assertEquals("NIGHT", runBlocking { d.dataStore.kloxThemeName.first() })
    }

    @Test
    fun splitTunnelChoiceIsSavedAndReachesTheNextWireGuardConnection(): Unit = AppDriver(compose).use { d ->
        val pkg = "org.example.browser"
        // A launchable package is registered, made up of its package record, a MAIN/LAUNCHER
        // activity and an icon, so it can show up in the split tunnel list.
        shadowOf(d.app.packageManager).apply {
            installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; name = "Example Browser"; nonLocalizedLabel = name }
            })
            addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } })
            setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
        }
        d.launchAndSignIn("premium@example.com", "premium-pass")
        d.tap(hasText("Split Tunnel") and hasClickAction())
        d.waitForRoute("split_tunnel_screen")
        // The mode is switched only after the view model holds the installed apps; otherwise the
        // list may not yet contain the package.
        d.waitFor("the installed apps") { d.mainViewModel.installedApplicationInfo.isNotEmpty() }

        d.tap(hasText("Protect only selected applications") and hasClickAction())
        d.waitFor("the app list") { d.texts().contains("Example Browser") }
        d.tap(hasText("Example Browser") and hasClickAction())
        // The expected saved value is the selected-only mode with exactly the one package tapped.
        val chosen = SplitTunnelConfigs(SplitTunnelStatus.SELECTED_UNDER_VPN, listOf(pkg))
        d.waitFor("the choice saved") { runBlocking { d.dataStore.getAppSettings().splitTunnelSettings } == chosen }
        assertEquals(chosen, d.vpnViewModel.applicationSettings.splitTunnelSettings)
        // Equal choices hash alike, whatever the list's order or repeats.
        assertEquals(chosen.hashCode(), SplitTunnelConfigs(SplitTunnelStatus.SELECTED_UNDER_VPN, listOf(pkg, pkg)).hashCode())

        // The next connection: the app's VpnService writes the choice into the WireGuard config.
        val service = Robolectric.buildService(VpnService::class.java).create()
        val bind = Intent(d.app, VpnService::class.java)
        // The binder returned by onBind is registered for this intent, so a bindService call from
        // the app reaches this service instance.
        shadowOf(d.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.component, service.get().onBind(bind))
        // The first server whose type is 5 is chosen; the null assertions fail the test if the
        // signed-in data has no servers.
        d.vpnViewModel.newServerSelected(d.mainViewModel.signUpResponseData!!.servers!!.first { it?.type == 5 }!!)
        var start: Intent? = null
        d.waitFor("the WireGuard start") {
            // Each call removes one intent from the queue of started services, and
            // generateSequence stops at null; only the first intent carrying the VPN config extra
            // is kept.
            generateSequence { shadowOf(d.app).nextStartedService }.firstOrNull { it.hasExtra(Constants.VPN_CONFIG_DATA) }
                ?.let { start = it }
            start != null
        }
        // The captured intent is delivered by hand, with flags 0 and start id 1, since the started
        // service isn't run on its own here.
        service.withIntent(start).startCommand(0, 1)
        // Reading the configuration fails until the service has built it, so the wait retries
        // until the read succeeds.
        d.waitFor("the WireGuard config") { runCatching { service.get().wireGuardClientConfigurationInfo }.isSuccess }
        assertEquals(setOf(pkg), service.get().wireGuardClientConfigurationInfo.`interface`.includedApplications)
    }

    @Test
    fun aboutShowsTheVersionOpensLegalLinksAndAsksForAReview(): Unit = AppDriver(compose).use { d ->
        d.launchAndSignIn("premium@example.com", "premium-pass")
        d.tap(hasContentDescription("About"))
        d.waitForRoute("about_us_screen")
        // The version label, shown as name and code in parentheses, appears together with the
        // legal entries.
        assertTrue(d.texts().containsAll(listOf("1.1.1 (7)", "Credits", "Privacy Policy", "Disclaimer")))

        // The review request goes to the Play review service, which isn't here: the app stays on the page.
        compose.onAllNodes(hasClickAction())[1].performSemanticsAction(SemanticsActions.OnClick)
        // The PlayCore log line shows that the review request ran and got its answer that the
        // store app is missing.
        d.waitFor("the review service's answer") {
            ShadowLog.getLogsForTag("PlayCore").any { "Play Store app is either not installed" in it.msg }
        }
        assertEquals("about_us_screen", d.route)

        d.tap(hasText("Privacy Policy") and hasClickAction())
        d.waitFor("the web view") { d.route.startsWith("web_view_screen") }
        // Exactly one WebView must exist in the hierarchy; single throws on zero or more than one.
        val web = d.views().filterIsInstance<WebView>().single()
        assertEquals("https://www.app.example/privacy-policy", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun tvActivityHostsTheSameNavigation(): Unit = AppDriver(compose).use { d ->
        d.launch(Intent(d.app, TvActivity::class.java)).waitForRoute("sign_in_screen")
        // The button text holds more than this phrase, so only a substring match is asked for.
        d.tap(hasText("Sign Up Now", substring = true) and hasClickAction())
        d.waitForRoute("sign_up_screen")
    }

    @Test
    fun stringsFollowTheStoredLocale(): Unit = AppDriver(compose).use { d ->
        runBlocking { d.dataStore.setAppLocale("bn") }
        d.launch().waitForRoute("sign_in_screen")
        // BanglaString holds English text for now: the strings are told apart by their instance.
        d.scenario.onActivity {
            assertEquals("bn", it.language.languageTag)
            assertSame(BanglaString, it.language.strings)
        }
        runBlocking { d.dataStore.setAppLocale("en") }
        var strings: Any? = null
        // The strings are read inside onActivity and compared by identity, polling until the
        // running activity has switched to the English instance after the stored locale changed.
        d.waitFor("the English strings") { d.scenario.onActivity { strings = it.language.strings }; strings === EnglishString }
    }
}
