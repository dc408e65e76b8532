/*
 * Shows the signed-in account and offers logout, reading everything from MainViewModel's sign-up
 * response and falling back to the saved credentials when that response has no user info. Logging
 * out takes two steps. The dialog calls doLogout on both view models, but this screen only leaves
 * once MainViewModel posts the splash route on navigateTo, which the screen collects for as long
 * as it is shown. The back gesture and the top bar's back arrow share one handler that opens the
 * dashboard.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.braratec.secure.vpn.ui.composables.klox.KloxButton
import com.braratec.secure.vpn.ui.composables.klox.KloxButtonStyle
import com.braratec.secure.vpn.ui.composables.klox.KloxDialog
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxSectionHeader
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.composables.klox.KloxValueRow
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplashScreenDestination
import com.braratec.secure.vpn.ui.util.expiryDateText
import com.braratec.secure.vpn.ui.util.isSubscriptionExpired
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Profile: the account's user name, subscription state and expiry, an upgrade action and logout.
 */
@RootNavGraph
@Composable
fun ProfileScreen(
    viewModel: MainViewModel,
    viewModelVpnService: VpnServiceViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    val context = LocalContext.current
    // Kept in remember, so it survives recomposition but not leaving the screen. The Log Out
    // button sets it, and both dialog buttons clear it.
    var confirmLogout by remember { mutableStateOf(false) }
    // One lambda serves the system back gesture and the top bar arrow. Both navigate forward to
    // the dashboard; neither pops the back stack.
    val goHome = { navigator.navigate(DashboardScreenDestination) }
    BackHandler(onBack = goHome)

    // MainViewModel.doLogout clears the saved token and then asks for the splash, which sends a
    // logged-out user on to sign-in.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collection starts once when the screen enters composition and is
        // cancelled when it leaves. Any other route value is reset too, but nothing here acts on
        // it.
        viewModel.navigateTo.collect {
            // Taken once: the StateFlow would otherwise replay it to the next screen that collects.
            viewModel._navigateTo.value = "none"
            if (it == "splash_screen_page") navigator.navigate(SplashScreenDestination)
        }
    }

    // Null when there is no sign-up response or it carries no user info; the rows below then use
    // their fallbacks.
    val userInfo = viewModel.signUpResponseData?.userInfo
    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = { KloxTopBar(title = "Profile", onBack = goHome) },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                KloxSectionHeader("Account")
                // Example: with no user info and saved credentials ("ann", "pw"), the row shows
                // "ann". With neither, it shows an empty string.
                KloxValueRow(
                    label = "User name",
                    value = userInfo?.userName ?: viewModel.loggedUserCredentials?.first.orEmpty(),
                )
                KloxValueRow(
                    label = "Subscription",
                    value = if (userInfo.isSubscriptionExpired()) "Expired" else "Active",
                )
                // A null expiry text is shown as "-".
                KloxValueRow(label = "Expires on", value = userInfo.expiryDateText() ?: "-")
                // The composition's context is handed over, so the upgrade flow starts from this
                // screen.
                KloxButton(text = "Upgrade", onClick = { viewModel.startUpgradeFlow(context) })
                KloxButton(
                    text = "Log Out",
                    onClick = { confirmLogout = true },
                    style = KloxButtonStyle.Destructive,
                )
            }
        }

        // Drawn outside the scaffold but inside ProvideStrings, so the localized proceed and
        // cancel labels are available to the dialog.
        if (confirmLogout) {
            // Confirming closes the dialog before either logout runs. Navigation happens later,
            // through the navigateTo collector above.
            KloxDialog(
                title = "Log Out",
                message = "Do you want to log out of this account?",
                confirmText = LocalStrings.current.proceed,
                onConfirm = {
                    confirmLogout = false
                    // The VPN side stops a running tunnel; the main side clears the login.
                    viewModelVpnService.doLogout()
                    viewModel.doLogout()
                },
                onDismiss = { confirmLogout = false },
                dismissText = LocalStrings.current.cancel,
                destructive = true,
            )
        }
    }
}
