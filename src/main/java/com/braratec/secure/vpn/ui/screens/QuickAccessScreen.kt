/*
 * Shows up to two lists of servers, favourites and last connected, taken from MainViewModel. A tap
 * goes through a chain of checks that may open a confirmation dialog first, and then hands the
 * chosen server to VpnServiceViewModel and navigates to the dashboard. QuickAccessScreen holds the
 * shared state: which dialog is open, and which server was tapped. QuickAccessDialogs reads that
 * state and calls back into it. QuickAccessBody reports taps to it. ServerListItem and
 * protocolIconFor turn one ServerInformation into a row with a flag, a name and a protocol icon.
 */
package com.braratec.secure.vpn.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.data.models.VpnServiceType
import com.braratec.secure.vpn.data.models.api_response.ServerInformation
import com.braratec.secure.vpn.ui.composables.klox.KloxBottomNav
import com.braratec.secure.vpn.ui.composables.klox.KloxCard
import com.braratec.secure.vpn.ui.composables.klox.KloxDialog
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxSectionHeader
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplitTunnelScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.util.getDrawableByName
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Section header titles. They are passed as plain literals to KloxSectionHeader and are not taken
 * from LocalStrings, unlike the dialog buttons.
 */
private const val TITLE_FAVOURITES_SERVERS = "Favourite Servers"
private const val TITLE_LAST_CONNECTED = "Last Connected Servers"

/**
 * Quick Access — lists your favourite and last-connected servers.
 *
 * Lists favourites first, then last-connected. Tapping a server asks for confirmation when a
 * premium server is picked, a payment is due or a VPN connection is active, then returns to the
 * dashboard with the new server. Back returns to the dashboard.
 */
@RootNavGraph
@Destination
@Composable
fun QuickAccessScreen(
    viewModel: MainViewModel,
    viewModelVpnService: VpnServiceViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // Says which confirmation dialog is shown; NONE means no dialog. It is kept with remember, not
    // rememberSaveable, so it survives recomposition but resets when the screen leaves
    // composition.
    val dialogState = remember { mutableStateOf(DialogBoxTypeQuickAccessScreen.NONE) }
    // Holds the server tapped last, so a dialog confirmed later still knows which server to pass
    // on. It is written before the dialog decision is made.
    val selectedServer = remember { mutableStateOf<ServerInformation?>(null) }

    // The Unit key runs this once each time the screen enters composition. The two gather calls
    // run one after the other in the effect's coroutine, and the body then reads the lists they
    // fill.
    LaunchedEffect(Unit) {
        viewModel.gatherLastConnectedServerList()
        viewModel.gatherFavouriteServerList()
    }
    // Always enabled, so system back goes through moveToDashboard instead of popping the back
    // stack.
    BackHandler(true) { viewModel.moveToDashboard(navigator) }

    // Commits a selection by closing any dialog, forwarding the server (null included) to
    // VpnServiceViewModel, and navigating straight to DashboardScreenDestination rather than
    // through moveToDashboard.
    val onServerSelected: (ServerInformation?) -> Unit = { item ->
        dialogState.value = DialogBoxTypeQuickAccessScreen.NONE
        viewModelVpnService.newServerSelected(item)
        navigator.navigate(DashboardScreenDestination)
    }

    // The dialogs read `LocalStrings.current`, so they must be composed inside this provider.
    ProvideStrings(language, LocalStrings) {
        // The dialogs are composed before the scaffold and draw nothing for NONE.
        // onProceedWithSelection reads selectedServer at click time, not when the dialog opened.
        QuickAccessDialogs(
            type = dialogState.value,
            viewModel = viewModel,
            navigator = navigator,
            onDismiss = { dialogState.value = DialogBoxTypeQuickAccessScreen.NONE },
            onProceedWithSelection = { onServerSelected(selectedServer.value) },
            onSwitchToDisconnectAlert = { dialogState.value = DialogBoxTypeQuickAccessScreen.VPN_DISCONNECTION_ALERT },
        )
        // Every bottom tab is stored in dashboardBottomNav, but only "Home" and "Split Tunnel"
        // navigate; other tab names just update that field.
        KloxScreenScaffold(
            topBar = { KloxTopBar("Quick Access", { viewModel.moveToDashboard(navigator) }) },
            bottomBar = {
                KloxBottomNav(
                    "Quick Access",
                    onSelect = { tab: String ->
                        viewModel.dashboardBottomNav = tab
                        if (tab == "Home") viewModel.moveToDashboard(navigator)
                        else if (tab == "Split Tunnel") navigator.navigate(SplitTunnelScreenDestination)
                    },
                )
            },
        ) {
            // The checks run in order: premium, then payment, then connected; the first match
            // wins. Example: isFree is 1, lockPremiumServer is true, no payment action and the VPN
            // is running, so premium and paymentRequired are false and connected is true, which
            // gives VPN_DISCONNECTION_ALERT. A null item has isFree != 1, so it counts as premium
            // whenever lockPremiumServer is set.
            QuickAccessBody(
                viewModel = viewModel,
                onServerSelected = { item ->
                    selectedServer.value = item
                    val premium = viewModel.lockPremiumServer && item?.isFree != 1
                    val paymentRequired =
                        viewModel.signUpResponseData?.userInfo?.subscriptionEndAction ==
                            "allow_login_with_free_server_payment_dialog_with_skip_option"
                    val connected = viewModel.vpnConnectivityStatus != VpnConnectivityStatus.STOPPED
                    dialogState.value = when {
                        premium -> DialogBoxTypeQuickAccessScreen.PREMIUM_SERVER_SELECTED
                        paymentRequired -> DialogBoxTypeQuickAccessScreen.ASK_FOR_PAYMENT_ALERT
                        connected -> DialogBoxTypeQuickAccessScreen.VPN_DISCONNECTION_ALERT
                        else -> {
                            // With no checks matching, the selection is committed at once.
                            // onServerSelected sets NONE itself, and the when result then assigns
                            // NONE again.
                            onServerSelected(item)
                            DialogBoxTypeQuickAccessScreen.NONE
                        }
                    }
                },
            )
        }
    }
}

/** Confirmation dialogs for switching servers from Quick Access. */
@Composable
private fun QuickAccessDialogs(
    type: DialogBoxTypeQuickAccessScreen,
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    onDismiss: () -> Unit,
    onProceedWithSelection: () -> Unit,
    onSwitchToDisconnectAlert: () -> Unit,
) {
    // Captured so the upgrade flow can be started from the dialog callbacks, which run outside
    // composition.
    val context: Context = LocalContext.current
    when (type) {
        // Proceed commits the stored server; Cancel only closes the dialog.
        DialogBoxTypeQuickAccessScreen.VPN_DISCONNECTION_ALERT ->
            KloxDialog(
                title = "New Server Selected",
                message = "Do you want to disconnect from the current server and connect to the new server?",
                confirmText = LocalStrings.current.proceed,
                onConfirm = onProceedWithSelection,
                onDismiss = onDismiss,
                dismissText = LocalStrings.current.cancel,
            )
        // Proceed only calls startUpgradeFlow; the tapped server is not passed on from this
        // dialog. "Not Interested" closes it.
        DialogBoxTypeQuickAccessScreen.PREMIUM_SERVER_SELECTED ->
            KloxDialog(
                title = "Upgrade your profile",
                message = "Please complete the payment to use our premium service",
                confirmText = LocalStrings.current.proceed,
                onConfirm = { viewModel.startUpgradeFlow(context) },
                onDismiss = onDismiss,
                dismissText = "Not Interested",
            )
        // "Skip for Now" still keeps the disconnect check. If the VPN is not STOPPED, it swaps to
        // the disconnection alert so the user confirms dropping the current connection; otherwise
        // it commits the stored server directly.
        DialogBoxTypeQuickAccessScreen.ASK_FOR_PAYMENT_ALERT ->
            KloxDialog(
                title = "Payment required",
                message = "Please complete the payment to continue",
                confirmText = LocalStrings.current.proceed,
                onConfirm = { viewModel.startUpgradeFlow(context) },
                onDismiss = {
                    if (viewModel.vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) onSwitchToDisconnectAlert()
                    else onProceedWithSelection()
                },
                dismissText = "Skip for Now",
            )
        // No dialog is drawn.
        DialogBoxTypeQuickAccessScreen.NONE -> Unit
    }
}

/**
 * Caps the lists: favourites take at most 5 rows, and last connected takes 10 rows when there are
 * no favourites, else 5. Example: 0 favourites and 12 last connected give 10 rows; 3 favourites
 * and 12 last connected give 3 + 5 rows.
 */
@Composable
private fun QuickAccessBody(
    viewModel: MainViewModel,
    onServerSelected: (ServerInformation?) -> Unit,
) {
    val favourites = viewModel.favouriteServerList.take(5)
    val lastMax = if (viewModel.favouriteServerList.isEmpty()) 10 else 5
    val lastConnected = viewModel.lastConnectedServerList.take(lastMax)

    // Checked after the caps. Only when both lists are empty does the empty state replace the
    // list, and the early return skips the LazyColumn.
    if (favourites.isEmpty() && lastConnected.isEmpty()) {
        QuickAccessEmptyState()
        return
    }

    // Each section is added only when it has rows, with its header as a separate lazy item above
    // them.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (favourites.isNotEmpty()) {
            item { KloxSectionHeader(TITLE_FAVOURITES_SERVERS) }
            // serverInfo may be null; the row and the tap handler both accept that.
            items(favourites) { fav ->
                ServerListItem(fav.serverInfo) { onServerSelected(fav.serverInfo) }
            }
        }
        if (lastConnected.isNotEmpty()) {
            item { KloxSectionHeader(TITLE_LAST_CONNECTED) }
            items(lastConnected) { server ->
                ServerListItem(server.serverInfo) { onServerSelected(server.serverInfo) }
            }
        }
    }
}

/**
 * rememberLottieComposition yields null until the raw resource is parsed, so the animation draws
 * nothing at first and then loops forever.
 */
@Composable
private fun QuickAccessEmptyState() {
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.empty_box)
    )
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LottieAnimation(
                composition = composition,
                iterations = LottieConstants.IterateForever,
                contentScale = ContentScale.FillHeight,
            )
            Text(
                text = "No last connected or favourite server found.",
                color = KloxTokens.colors.text2,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * A favourite/last-connected server row: country flag, name, and its VPN protocol glyph.
 */
@Composable
internal fun ServerListItem(info: ServerInformation?, onSelect: () -> Unit) {
    val context = LocalContext.current
    val colors = KloxTokens.colors
    // A null info gives ", No Name". A country name of "Germany" with a null server name gives
    // "Germany, No Name".
    val name = (info?.countryName ?: "") +
        ", " + (info?.serverName ?: "No Name")
    KloxCard(
        onClick = onSelect,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The flag is looked up by the lowercased country code, falling back to "us" when info
            // or its code is null.
            Image(
                painter = painterResource(
                    id = getDrawableByName(
                        context = context,
                        name = (info?.countryShortCode ?: "US").lowercase(),
                    )
                ),
                contentDescription = null,
                modifier = Modifier.size(width = 40.dp, height = 25.dp),
                contentScale = ContentScale.FillBounds,
            )
            // weight(1f) gives the name all space left after the flag and the icon, which keeps
            // the protocol icon at the end of the row.
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                color = colors.text1,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A null type becomes 0 and goes through the same mapping. Any value that matches no
            // named constant gets the OpenVPN icon.
            Icon(
                painter = painterResource(id = protocolIconFor(info?.type ?: 0)),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = colors.text3,
            )
        }
    }
}

/** Maps a server protocol type to its icon; unknown types fall back to the OpenVPN icon. */
fun protocolIconFor(type: Int) = when (type) {
    VpnServiceType.SHADOWSOCKS -> R.drawable.ic_shadowsocks
    VpnServiceType.OPENCONNECT -> R.drawable.ic_openconnect
    VpnServiceType.WIREGUARD -> R.drawable.ic_wireguard
    // UDP and TCP share one icon, the same one the else branch returns.
    VpnServiceType.OPENVPN_UDP, VpnServiceType.OPENVPN_TCP -> R.drawable.ic_openvpn
    else -> R.drawable.ic_openvpn
}
