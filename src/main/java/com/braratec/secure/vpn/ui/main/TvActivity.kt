/*
 * Runs the Compose UI for the TV screen. On create it marks the app as started, draws edge to edge
 * with transparent bars, and hosts the destination graph, passing localized strings and both view
 * models as dependencies. Toast messages from both view models are shown through the captured
 * context. The current route is stored on MainViewModel for the VPN status collector. A
 * page-control extra from the launch intent is handed to MainViewModel, and onResume asks the VPN
 * view model to bind its service.
 */
package com.braratec.secure.vpn.ui.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.rememberNavController
import cafe.adriel.lyricist.rememberStrings
import com.braratec.secure.vpn.ui.base.BaseActivity
import com.braratec.secure.vpn.data.models.AppCurrentStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.i18n.Localesi18nAsMap
import com.braratec.secure.vpn.ui.screens.NavGraphs
import com.braratec.secure.vpn.ui.theme.ArchTheme
import com.braratec.secure.vpn.ui.util.showToast
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.dependency
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class TvActivity : Hilt_TvActivity() {

    /**
     * Set from LocalContext during composition and read by the toast collectors, so it stays null
     * until setContent first composes.
     */
    var context: Context? = null

    private val viewModel: MainViewModel by viewModels()
    private val vpnServiceViewModel: VpnServiceViewModel by viewModels()

    val TAG = "TvActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.updateAppCurrentStatus(AppCurrentStatus.APPLICATION_STARTED)

        enableEdgeToEdge(statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT))

        setContent {
            // Falls back to "en" until the datastore emits, so the first frame always has a
            // language tag for rememberStrings.
            val appLocale by datastore.appLocale.collectAsState(initial = "en")
            context = LocalContext.current
            val navController = rememberNavController()
            HandleLogout(navController)
            LaunchedEffect(Unit) {
                vpnServiceViewModel.vpnStatusAsFlow.collect {
                    when (viewModel.currentNavRoute) {
                        "dashboard_screen" -> when (it) {
                            VpnConnectivityStatus.CONNECTED -> {}
                            else -> {}
                        }
                        else -> {}
                    }
                }
            }
            LaunchedEffect(Unit) {
                viewModel.toastMessage.collect {
                    // A message that resolves to null is still shown, as an empty toast.
                    context?.showToast(it.resolveAsText(context=context) ?: "")
                }
            }
            LaunchedEffect(Unit) {
                vpnServiceViewModel.toastMessage.collect {
                    context?.showToast(it.resolveAsText(context=context) ?: "")
                }
            }

            ArchTheme {
                // Recomputed when appLocale changes, so destinations receive the string set for
                // the stored locale.
                language = rememberStrings(Localesi18nAsMap, currentLanguageTag = appLocale)
                DestinationsNavHost(navGraph = NavGraphs.root, navController = navController, dependenciesContainerBuilder = {
                    dependency(language)
                    dependency(viewModel)
                    dependency(vpnServiceViewModel)
                })
            }
            // Tracked as in MainActivity: the status collector above reads the route.
            TrackRouteChanges(navController) { route -> viewModel.currentNavRoute = route.orEmpty() }
        }
        val intent = getIntent()
        // Read once per onCreate. The value is stored only when the extra is present and its
        // string is non-null.
        if (intent.hasExtra("pageControlData")) {
            val pageControlData = intent.getStringExtra("pageControlData");
            pageControlData?.let {
                println("Page Control Received " + pageControlData);
                viewModel.notificationPageControlRequest = it;
            }
        } else {
            println("No Intent Data Received")
        }
    }

    override fun onResume() {
        super.onResume()
        // Any exception from binding is printed and swallowed, so resume continues.
        try {
            vpnServiceViewModel.bindServiceIfRequired()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
