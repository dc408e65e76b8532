package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.NavHostController
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ProfileScreenDestination
import com.braratec.secure.vpn.ui.util.expiryDateText
import com.braratec.secure.vpn.ui.util.isSubscriptionExpired

// Routes on which the expiry gate is enforced.
private val ROUTES_WITH_EXPIRY_GATE: Set<String> = setOf(
    DashboardScreenDestination.route,
)

/**
 * Full-screen blocking popup shown when the authenticated user's subscription has expired.
 *
 * No dismiss: the only actions are to upgrade (via [MainViewModel.startUpgradeFlow]) or to open
 * their profile. Renders only on routes listed in [ROUTES_WITH_EXPIRY_GATE], and only when the
 * user's subscription is expired.
 */
@Composable
fun SubscriptionExpiredGate(
    navController: NavHostController,
    viewModel: MainViewModel
) {
    val context = LocalContext.current
    val currentEntry by navController.currentBackStackEntryAsState()
    // Before the back stack has an entry there is no route, so nothing is drawn.
    val currentRoute = currentEntry?.destination?.route ?: return
    // Only routes in the set are gated. Profile is not in the set, so after the negative button
    // navigates there the gate returns early and the dialog disappears.
    if (currentRoute !in ROUTES_WITH_EXPIRY_GATE) return

    // Without a sign-up response or user info, expiry can't be judged, so the gate stays hidden.
    val userInfo = viewModel.signUpResponseData?.userInfo ?: return
    if (!userInfo.isSubscriptionExpired()) return

    val message = expiryMessage(userInfo.expiryDateText())

    // Remembered so both lambdas keep the same identity across recompositions and are rebuilt only
    // when their keys change.
    val onUpgrade = remember(viewModel, context) { { viewModel.startUpgradeFlow(context) } }
    val onProfile = remember(navController) { { navController.navigate(ProfileScreenDestination.route) } }

    KloxBlockingDialog(
        title = "Subscription Expired",
        message = message,
        primaryText = "Upgrade",
        onPrimary = onUpgrade,
        secondaryText = "Profile",
        onSecondary = onProfile
    )
}

private fun expiryMessage(expiredOn: String?): String {
    // Null, empty or whitespace-only date text drops the "Expired on" line instead of showing a
    // blank date.
    return if (!expiredOn.isNullOrBlank()) {
        "Expired on $expiredOn.\n\nYour subscription has ended. Upgrade to keep using the VPN, or open your profile to review the account."
    } else {
        "Your subscription has ended. Upgrade to keep using the VPN, or open your profile to review the account."
    }
}
