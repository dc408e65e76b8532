/*
 * Hosts the app's whole Compose UI and keeps the window's look in step with the chosen theme.
 * onCreate marks startup, turns on edge-to-edge drawing and, on recreate, paints the window from
 * the mirrored theme. It then builds content that reads locale and theme from the datastore, shows
 * toasts from both view models, and hosts navigation with the subscription gate on top. Each theme
 * change is mirrored to AppDataStore, so the next launch can colour the window before Compose
 * runs. onResume publishes a night mode for the system starting window, refreshes the view model
 * and binds the VPN service. TrackRouteChanges reports every back stack change to the view model.
 */
package com.braratec.secure.vpn.ui.main

import android.app.UiModeManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import cafe.adriel.lyricist.rememberStrings
import com.braratec.secure.vpn.ui.base.BaseActivity
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.ui.composables.klox.SubscriptionExpiredGate
import com.braratec.secure.vpn.ui.i18n.Localesi18nAsMap
import com.braratec.secure.vpn.ui.screens.NavGraphs
import com.braratec.secure.vpn.ui.theme.ArchTheme
import com.braratec.secure.vpn.ui.theme.KloxTheme
import com.braratec.secure.vpn.ui.theme.LocalKloxTheme
import com.braratec.secure.vpn.ui.theme.resolveKloxThemeForLaunchWindow
import com.braratec.secure.vpn.ui.util.showToast
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import dagger.hilt.android.AndroidEntryPoint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.braratec.secure.vpn.data.models.AuthStateEvent
import com.braratec.secure.vpn.ui.util.collectAsEffect
import kotlinx.coroutines.launch

/**
 * Both view models are scoped to this activity through viewModels(), and the same instances are
 * passed to navigation destinations through the dependency container in setContent.
 */
@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {
    private val viewModel: MainViewModel by viewModels()

    private val vpnServiceViewModel: VpnServiceViewModel by viewModels()

    val TAG = "MainActivity"

    /**
     * Assigned from LocalContext on each composition of the content, and read by the toast
     * collectors; until that first assignment, collected messages show no toast.
     */
    private var context: Context? = null

    // Publish the app night mode so the system starting window matches the chosen theme.
    private fun publishNightModeForStartingWindow() {
        // setApplicationNightMode is available from API 31, so older versions publish nothing.
        if (Build.VERSION.SDK_INT >= 31) {
            val themeName = AppDataStore.peekThemeForLaunchWindow(this)
            // No mirrored theme gives MODE_NIGHT_AUTO, so the system follows its own setting. A
            // theme that resolves as dark gives MODE_NIGHT_YES, and any other theme gives
            // MODE_NIGHT_NO.
            val nightMode = if (themeName == null) {
                UiModeManager.MODE_NIGHT_AUTO
            } else if (resolveKloxThemeForLaunchWindow(this, themeName).isDark) {
                UiModeManager.MODE_NIGHT_YES
            } else {
                UiModeManager.MODE_NIGHT_NO
            }
            // The system call runs only when the mode differs from the last one remembered.
            // Switching from a light theme to a dark one turns NO into YES and makes one call, and
            // later resumes skip it.
            if (AppDataStore.peekPublishedNightMode(this) != nightMode) {
                // A failing system call is swallowed and its mode is not remembered, so the next
                // onResume tries again.
                runCatching {
                    (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setApplicationNightMode(nightMode)
                }.onSuccess {
                    AppDataStore.rememberPublishedNightMode(this, nightMode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The started status is recorded before edge-to-edge setup or any content is built.
        viewModel.updateAppCurrentStatus(AppCurrentStatus.APPLICATION_STARTED)

        // Make the status bar / nav bar draw edge-to-edge. The icon-color
        // contrast is reapplied with the user's theme inside ArchTheme via the
        // LaunchedEffect below.
        enableEdgeToEdge()

        // On recreate (savedInstanceState != null) paint the window with the
        // user's resolved theme so the window doesn't flash before Compose draws.
        if (savedInstanceState != null) {
            val resolvedTheme = AppDataStore.peekThemeForLaunchWindow(this)
            val resolved = resolveKloxThemeForLaunchWindow(this, resolvedTheme)
            window.setBackgroundDrawable(ColorDrawable(resolved.colors.bg.toArgb()))
        }

        setContent {
            // These initial values hold until the datastore emits: "en" for strings and a null
            // theme name, which KloxTheme.fromNameOrNull receives unchanged.
            val appLocale by datastore.appLocale.collectAsState(initial = "en")
            val kloxThemeName by datastore.kloxThemeName.collectAsState(initial = null)
            context = LocalContext.current
            val navController = rememberNavController()
            HandleLogout(navController)

            // Keyed on Unit, each collector starts once and runs until the content leaves
            // composition; a message that resolves to null is shown as an empty string.
            LaunchedEffect(Unit) {
                viewModel.toastMessage.collect {
                    context?.let { ctx -> showToast(ctx, it.resolveAsText(ctx) ?: "") }
                }
            }

            LaunchedEffect(Unit) {
                vpnServiceViewModel.toastMessage.collect {
                    context?.let { ctx -> showToast(ctx, it.resolveAsText(ctx) ?: "") }
                }
            }

            ArchTheme(KloxTheme.fromNameOrNull(kloxThemeName)) {
                // Strings follow the app locale; the window background and
                // system-bar icon contrast follow the KloxTheme provided by
                // ArchTheme via LocalKloxTheme.
                language = rememberStrings(Localesi18nAsMap, currentLanguageTag = appLocale)
                val currentKloxTheme = LocalKloxTheme.current
                // Keyed on the resolved theme, so the bar styles and the window background are
                // redone only when it changes; a dark theme uses dark bar styling, otherwise light
                // styling with transparent scrims.
                LaunchedEffect(currentKloxTheme) {
                    val style = if (currentKloxTheme.isDark)
                        SystemBarStyle.dark(Color.TRANSPARENT)
                    else
                        SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
                    enableEdgeToEdge(statusBarStyle = style, navigationBarStyle = style)
                    // Sync the window bg with the theme so it matches what
                    // Compose draws.
                    window.setBackgroundDrawable(
                        ColorDrawable(currentKloxTheme.colors.bg.toArgb())
                    )
                }
                // Mirror the chosen theme every time the user changes it, so the
                // next launch can paint the window before Compose runs.
                LaunchedEffect(kloxThemeName) {
                    AppDataStore.mirrorThemeForLaunchWindow(this@MainActivity, kloxThemeName)
                }
                // Destinations take the strings and both view models from this container, so all
                // screens share the activity's instances.
                DestinationsNavHost(
                    navGraph = NavGraphs.root,
                    navController = navController,
                    dependenciesContainerBuilder = {
                        dependency(language)
                        dependency(viewModel)
                        dependency(vpnServiceViewModel)
                    }
                )
                // Mounted as an overlay on top of the NavHost once the user's
                // subscription has lapsed.
                SubscriptionExpiredGate(navController = navController, viewModel = viewModel)
            }

            // Track the current route in the view model.
            TrackRouteChanges(navController) { route ->
                viewModel.currentNavRoute = route.orEmpty()
            }


        }

        // Only the intent that created the activity is read here. A notification's page request
        // string is stored for the view model, and an extra that is present but null is ignored.
        val receivedIntent = this.intent
        if (receivedIntent.hasExtra("pageControlData")){
            val receivedPageObject = receivedIntent.getStringExtra("pageControlData")

            if (receivedPageObject != null){
                println("Page Control Received $receivedPageObject")
                viewModel.notificationPageControlRequest = receivedPageObject
            }
        }else{
            println("No Intent Data Received")
        }
    }


    override fun onResume() {
        super.onResume()
        publishNightModeForStartingWindow()

        // Refresh follows publishing the night mode, and service binding comes last; an exception
        // from binding is printed, and the rest of resume still runs.
        viewModel.refreshAfterUpgradeReturn()

        try {
            vpnServiceViewModel.bindServiceIfRequired()
        } catch (e: Exception){
            e.printStackTrace()
        }
    }
}

@Composable
fun TrackRouteChanges(
    navController: NavController,
    onRouteChanged: (String?) -> Unit
) {
    // Navigation emits a new entry into this state, and the effect keyed on it reruns the callback
    // once per entry. An empty back stack passes a null route, which MainActivity stores as an
    // empty string.
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    DisposableEffect(currentBackStackEntry) {
        val currentRoute = currentBackStackEntry?.destination?.route
        onRouteChanged(currentRoute)
        onDispose {}
    }
}

@Composable
internal fun HandleLogout(
    animatedNavController: NavHostController
) {

    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()

    // Collects the unauthorized flag as a composition effect, and when it is true, launches work
    // in a coroutine scope tied to this composition.
    AuthStateEvent.isUnAuthorized.collectAsEffect { active ->
        if (active)
        {
            coroutine.launch {
            }
        }
    }
}
