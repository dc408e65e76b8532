package com.braratec.secure.vpn.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.composables.klox.KloxBottomNav
import com.braratec.secure.vpn.ui.composables.klox.KloxDialog
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.dashboard.ConnectPanel
import com.braratec.secure.vpn.ui.screens.dashboard.SelectedServerCard
import com.braratec.secure.vpn.ui.screens.dashboard.TransferStats
import com.braratec.secure.vpn.ui.screens.destinations.AboutUsScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.NotificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ProfileScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.QuickAccessScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ServerListScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SettingsScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignInScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignUpScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplashScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplitTunnelScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.util.BatteryOptimizationHandler
import com.braratec.secure.vpn.ui.util.findActivity
import com.braratec.secure.vpn.ui.util.showToast
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@RootNavGraph
@Composable
fun DashboardScreen(
    viewModel: MainViewModel,
    viewModelVpnService: VpnServiceViewModel,
    navigator: DestinationsNavigator,
    lyricist: Lyricist<I18nString>,
) {
    val context = LocalContext.current
    // Single dialog slot: one of the dashboard dialogs (or NONE) is shown at a
    // time, dismissed by resetting to NONE.
    var dialogType by remember { mutableStateOf(DialogBoxTypeDashboardScreen.NONE) }
    // Only one dialog is visible at a time, so showing a new type replaces the current one.
    fun showDialogType(type: DialogBoxTypeDashboardScreen) { dialogType = type }
    fun hideDialog() { dialogType = DialogBoxTypeDashboardScreen.NONE }

    // Permission launcher callback to settings screen for allow notification permission
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // Runs on every return from the app settings page, whatever the result code, so the
        // notification dialog is shown again.
        showDialogType(DialogBoxTypeDashboardScreen.PERMISSION_FOR_NOTIFICATION)
    }

    val multiplePermissionsState = rememberMultiplePermissionsState(
        buildList {
            add(Manifest.permission.INTERNET)
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only
            // there. INTERNET is granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    ) { permissionMap ->
        if (permissionMap.values.any { !it }) {
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
                // Opens this app's own details page in this task, so its result arrives when the
                // user returns, and keeps it out of history and recents.
                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            }
            notificationLauncher.launch(intent)
        }
    }

    // Permission launcher for VPN service
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK counts as consent. A cancelled or dismissed system dialog shows the
            // toast below.
            viewModelVpnService.toggleVpnServiceStatus()
        } else {
            showToast(context, "VPN permission denied")
        }
    }

    // VPN permission launcher used before opening the server list
    val runningAppDetectionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            navigator.navigate(ServerListScreenDestination)
        } else {
            showToast(context, "VPN permission denied")
        }
    }

    val toggleTunnel: () -> Unit = {
        val intent = VpnService.prepare(context)
        if (intent != null) {
            launcher.launch(intent)
        } else {
            // In this scenario, if VPN permission is already given, then it will directly connect to VPN Tunnel
            if (!viewModelVpnService.dashboardForceShowProgress) viewModelVpnService.toggleVpnServiceStatus()
        }
    }

    // Navigates to the full server list (right-edge swipe / Selected Server card),
    // asking for the VPN permission first when it is not granted yet.
    val connectOrNavigate: () -> Unit = {
        val intent = VpnService.prepare(context)
        if (intent != null) {
            // Runs when consent is missing, so the server list opens only after consent, and a
            // denial shows a toast.
            runningAppDetectionLauncher.launch(intent)
        } else {
            navigator.navigate(ServerListScreenDestination)
        }
    }

    // Applies the subscription gate before connecting, and routes blocked cases to a dialog or the
    // upgrade flow.
    fun onConnectAction() = onConnectTapped(viewModel, context, toggleTunnel, ::showDialogType)

    fun proceedWithPermissionRequest() {
        // The result arrives in the callback passed to rememberMultiplePermissionsState, which
        // opens settings on any denial.
        multiplePermissionsState.launchMultiplePermissionRequest()
    }

    // Always enabled, so back leaves the app instead of returning to earlier screens in the stack.
    BackHandler(enabled = true) {
        context.findActivity().finish()
    }

    LaunchedEffect(Unit) {
        viewModel.getNotificationList()
        viewModel.gatherBannerDetails()
        viewModel.getCountryCode(context)

        // Checked once, when the screen enters composition. A later grant or revoke does not
        // re-run this check.
        if (!multiplePermissionsState.allPermissionsGranted) {
            showDialogType(DialogBoxTypeDashboardScreen.PERMISSION_FOR_NOTIFICATION)
        }

        // collect suspends for the life of this effect, so the permission check above must come
        // before it. Routes not listed here are ignored.
        viewModel.navigateTo.collect { route ->
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            when (route) {
                "signin_page" -> navigator.navigate(SignInScreenDestination)
                "signup_page" -> navigator.navigate(SignUpScreenDestination)
                "splash_screen_page" -> navigator.navigate(SplashScreenDestination)
            }
        }
    }

    // Shows the connectivity alert whenever the service reports an internet issue.
    LaunchedEffect(Unit) {
        viewModelVpnService.alertOnInternetConnectivityIssue.collect { state ->
            if (state != null) {
                showDialogType(DialogBoxTypeDashboardScreen.NOT_CONNECTED_TO_INTERNET_ALERT)
                // Null values are skipped and the value is cleared after showing, so each reported
                // issue opens the alert once.
                viewModelVpnService.makeNullAlertOnInternetConnectivityIssue()
            }
        }
    }

    ProvideStrings(lyricist, LocalStrings) {
        KloxScreenScaffold(
            modifier = Modifier.rightEdgeSwipe(connectOrNavigate),
            topBar = {
                // Profile, Settings, About and Notifications shortcuts.
                KloxTopBar(
                    actions = {
                        TopBarAction(Icons.Outlined.Person, "Profile") { navigator.navigate(ProfileScreenDestination) }
                        TopBarAction(Icons.Outlined.Settings, "Settings") { navigator.navigate(SettingsScreenDestination) }
                        TopBarAction(Icons.Outlined.Info, "About") { navigator.navigate(AboutUsScreenDestination) }
                        TopBarAction(Icons.Outlined.Notifications, "Notifications") { navigator.navigate(NotificationScreenDestination) }
                    },
                )
            },
            bottomBar = {
                KloxBottomNav(
                    selected = "Home",
                    onSelect = { tab ->
                        viewModel.dashboardBottomNav = tab
                        when (tab) {
                            "Quick Access" -> navigator.navigate(QuickAccessScreenDestination)
                            "Split Tunnel" -> navigator.navigate(SplitTunnelScreenDestination)
                        }
                    },
                )
            },
        ) {
            // Scrollable main content (minHeight = full available height so the
            // card stays vertically centered until overflow forces scroll, then
            // top-anchors and grows past the viewport).
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                val mainMinHeight = maxHeight
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .heightIn(min = mainMinHeight)
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    ConnectPanel(
                        viewModel = viewModel,
                        viewModelVpnService = viewModelVpnService,
                        onToggle = ::onConnectAction,
                    )
                    // A null response, a null list and an empty list all hide the Selected Server
                    // card.
                    if (!viewModel.signUpResponseData?.servers.orEmpty().isNullOrEmpty()) {
                        SelectedServerCard(viewModel, onClick = connectOrNavigate)
                    }
                }
            }
            // Transfer stats row pinned below the scrollable content.
            TransferStats(
                viewModel = viewModel,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }

        // Single dialog host: one dashboard dialog (or none) at a time.
        DashboardDialogs(
            dialogType = dialogType,
            viewModel = viewModel,
            onDismiss = ::hideDialog,
            onGoPremium = { hideDialog(); viewModel.startUpgradeFlow(context) },
            onRequestPermissions = { hideDialog(); proceedWithPermissionRequest() },
            onToggleTunnel = toggleTunnel,
        )
    }
}

@Composable
private fun DashboardDialogs(
    dialogType: DialogBoxTypeDashboardScreen,
    viewModel: MainViewModel,
    onDismiss: () -> Unit,
    onGoPremium: () -> Unit,
    onRequestPermissions: () -> Unit,
    onToggleTunnel: () -> Unit,
) {
    val context = LocalContext.current
    val strings = LocalStrings.current
    when (dialogType) {
        DialogBoxTypeDashboardScreen.PERMISSION_FOR_NOTIFICATION -> {
            // Declining the required permissions closes every activity in this task, which exits
            // the app.
            KloxDialog(
                title = strings.permission_required,
                message = strings.permission_required_message,
                confirmText = strings.proceed,
                onConfirm = onRequestPermissions,
                onDismiss = { context.findActivity().finishAffinity() },
                dismissText = strings.exit_application,
            )
        }
        DialogBoxTypeDashboardScreen.PERMISSION_FOR_BATTERY_OPTIMIZATION -> {
            KloxDialog(
                title = strings.ignoreBatteryOptimizationPermissionRequestTitle,
                message = strings.ignoreBatteryOptimizationPermissionRequestDescription,
                confirmText = strings.proceed,
                onConfirm = {
                    onDismiss()
                    if (!BatteryOptimizationHandler.requestDisableBatteryOptimization(context)) {
                        BatteryOptimizationHandler.openBatteryOptimizationSettings(context)
                    }
                },
                onDismiss = onDismiss,
                dismissText = strings.cancel,
            )
        }
        DialogBoxTypeDashboardScreen.VPN_DISABLE_ALERT -> {
            // VPN use is disabled for this account: "Proceed" opens the upgrade flow.
            KloxDialog(
                title = "Payment required",
                message = "Please complete the payment to continue",
                confirmText = strings.proceed,
                onConfirm = onGoPremium,
                onDismiss = onDismiss,
                dismissText = strings.cancel,
            )
        }
        DialogBoxTypeDashboardScreen.PREMIUM_SERVER_SELECTED -> {
            // Premium server picked: primary "Proceed" (upgrade) / secondary
            // "Not Interested" (dismiss).
            KloxDialog(
                title = "Upgrade your profile",
                message = "Please complete the payment to use our premium service",
                confirmText = strings.proceed,
                onConfirm = onGoPremium,
                onDismiss = onDismiss,
                dismissText = "Not Interested",
            )
        }
        DialogBoxTypeDashboardScreen.NOT_CONNECTED_TO_INTERNET_ALERT -> {
            KloxDialog(
                title = "Internet Connectivity Issue",
                message = "We found some disruption in connectivity. Please try again later",
                confirmText = "Ok",
                onConfirm = onDismiss,
                onDismiss = onDismiss,
            )
        }
        // Not shown on the dashboard.
        DialogBoxTypeDashboardScreen.PERMISSION_FOR_LOGOUT,
        DialogBoxTypeDashboardScreen.VPN_DISCONNECTION_ALERT,
        DialogBoxTypeDashboardScreen.NONE,
        -> Unit
        DialogBoxTypeDashboardScreen.ASK_FOR_PAYMENT_ALERT -> {
            // Triggered when connecting while vpnConnectivityStatus != connected:
            //   Proceed          → upgrade flow
            //   Skip for Now     → toggle the tunnel (start VPN)
            KloxDialog(
                title = "Payment required",
                message = "Please complete the payment to continue",
                confirmText = strings.proceed,
                onConfirm = onGoPremium,
                onDismiss = { onDismiss(); onToggleTunnel() },
                dismissText = "Skip for Now",
            )
        }
    }
}

@Composable
private fun TopBarAction(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(44.dp)) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = KloxTokens.colors.accent,
        )
    }
}

/**
 * Right-edge swipe. Tracks the last horizontal drag position; when the start
 * is within 300 px of the right edge and the gesture moves more than 100 px
 * left, fires [onSwipe].
 */
private fun Modifier.rightEdgeSwipe(onSwipe: () -> Unit): Modifier = pointerInput(Unit) {
    // lastX holds the drag start and is cleared when a swipe fires, so the test measures the total
    // leftward travel from that anchor. For example, with width 1080 px, a drag starting at x =
    // 900 is inside the edge zone (900 >= 780) and fires once the finger passes x < 800.
    var lastX = 0f
    detectHorizontalDragGestures(
        onDragStart = { offset -> lastX = offset.x },
        onDragEnd = { lastX = 0f },
        onHorizontalDrag = { change, _ ->
            val x = change.position.x
            if (lastX >= size.width - 300f && x - lastX < -100f) {
                change.consume()
                // Leaves the edge zone, so one gesture fires once; the next drag start re-anchors.
                lastX = 0f
                onSwipe()
            }
        },
    )
}

// Connect-tap gate based on the account's subscription end action:
//   "allow_login_and_force_payment_page"                    → upgrade flow
//   "allow_login_but_vpn_disable"                           → VPN-disabled alert
//   "allow_login_with_free_server_payment_dialog_with_skip_option"
//      while vpnConnectivityStatus != connected             → ASK_FOR_PAYMENT_ALERT
//   otherwise → toggle the tunnel.
private fun onConnectTapped(
    viewModel: MainViewModel,
    context: Context,
    toggleTunnel: () -> Unit,
    showDialog: (DialogBoxTypeDashboardScreen) -> Unit,
) {
    // A null response or null userInfo falls through to else, which connects directly. The action
    // strings must match exactly, or the tap also just toggles the tunnel.
    when (viewModel.signUpResponseData?.userInfo?.subscriptionEndAction) {
        "allow_login_and_force_payment_page" ->
            viewModel.startUpgradeFlow(context)
        "allow_login_but_vpn_disable" ->
            showDialog(DialogBoxTypeDashboardScreen.VPN_DISABLE_ALERT)
        "allow_login_with_free_server_payment_dialog_with_skip_option" -> {
            // A user who is already connected can toggle without the payment prompt, so
            // disconnecting is never blocked by it.
            if (viewModel.vpnConnectivityStatus != VpnConnectivityStatus.CONNECTED) {
                showDialog(DialogBoxTypeDashboardScreen.ASK_FOR_PAYMENT_ALERT)
            } else {
                toggleTunnel()
            }
        }
        else -> toggleTunnel()
    }
}
