/*
 * Builds the upgrade page from the plan list in MainViewModel's sign-up response. Each plan
 * becomes a PlanView through toPlanView, which formats its days, name, price and discount, and
 * PlanCard draws it. A tap clears any old failure and hands the plan to showSslCommerzDialog. The
 * callback either navigates to payment success or sets the remembered failure text, which
 * KloxAuthError shows below the cards. The only state this page owns is that failure text.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.braratec.secure.vpn.data.models.api_response.SignUpResponsePricePlan
import com.braratec.secure.vpn.ui.composables.klox.KloxAuthError
import com.braratec.secure.vpn.ui.composables.klox.KloxCard
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PaymentSuccessScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxColors
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.theme.StatusColors
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.util.Locale

/**
 * The plans of the login response. Tapping one pays for it through SSLCommerz; a verified payment
 * opens the payment-success page, anything else leaves a failure line on this page. [from] names
 * the screen that opened the page; every way out leads to the dashboard, whose own gates still
 * apply.
 */
@RootNavGraph
@Composable
fun PurchasePageScreen(
    mainViewModel: MainViewModel,
    destinationsNavigator: DestinationsNavigator,
    lyricist: Lyricist<I18nString>,
    from: String,
) {
    val context = LocalContext.current
    // Null means there is no failure line. It is set only by a failed payment callback and cleared
    // at the start of each new plan tap, so an old failure disappears when another attempt begins.
    var failureMessage by remember { mutableStateOf<String?>(null) }
    // Both the back gesture and the top bar arrow navigate to the dashboard.
    val goHome = { destinationsNavigator.navigate(DashboardScreenDestination) }
    BackHandler(onBack = goHome)

    val response = mainViewModel.signUpResponseData
    // A missing response and a null plan list both become an empty list, which shows the "No plans
    // available." line and no cards.
    val plans = response?.pricePlan.orEmpty()

    ProvideStrings(lyricist, LocalStrings) {
        KloxScreenScaffold(
            topBar = { KloxTopBar(title = "Upgrade", onBack = goHome) },
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A blank or missing description is skipped, so no empty Text adds an extra gap to
                // the spaced column.
                response?.purchasePageDescription?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = KloxTokens.colors.text2, style = MaterialTheme.typography.bodyMedium)
                }
                if (plans.isEmpty()) {
                    Text("No plans available.", color = KloxTokens.colors.text2, style = MaterialTheme.typography.bodyMedium)
                }
                // Read once, so every card is built from the same color tokens that toPlanView
                // receives.
                val colors = KloxTokens.colors
                // Cards follow the order of the response's plan list. Each click lambda captures
                // its own plan, so a tap pays for exactly that plan.
                plans.forEach { plan ->
                    PlanCard(plan.toPlanView(colors)) {
                        failureMessage = null
                        // The callback decides the outcome. True opens payment success; any false
                        // leaves the user on this page with the failure line shown.
                        mainViewModel.showSslCommerzDialog(plan, context) { isSuccess ->
                            if (isSuccess) {
                                destinationsNavigator.navigate(PaymentSuccessScreenDestination)
                            } else {
                                failureMessage = "The payment was not completed. Please try again."
                            }
                        }
                    }
                }
                // Placed after the cards, so the failure line appears below the last plan.
                KloxAuthError(failureMessage)
            }
        }
    }
}

/** Days and price as the plan card shows them; the price is in USD, the currency of the payment. */
private fun SignUpResponsePricePlan.toPlanView(colors: KloxColors) = PlanView(
    badge = noOfDays?.let { "$it days" } ?: "",
    title = planName ?: "Plan",
    blurb = String.format(Locale.US, "USD %.2f", price ?: 0.0),
    status = discountAmount?.takeIf { it > 0 }?.let { "Discount ${String.format(Locale.US, "%.2f", it)}" } ?: "",
    tone = colors.text1,
    badgeTone = StatusColors.success,
)

/**
 * Lays out one plan: title, price and optional discount on the left, and the day badge on the
 * right, with the whole card as the click target. Empty status or badge strings drop those parts.
 * Example: price 9.5, noOfDays 30 and discount 0 give "USD 9.50" with a "30 days" badge and no
 * discount line, because toPlanView keeps a discount only when it is above zero.
 */
@Composable
private fun PlanCard(plan: PlanView, onClick: () -> Unit) {
    val colors = KloxTokens.colors
    KloxCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight makes the text column take the leftover width, so the badge keeps its
            // natural size at the end of the row.
            Column(Modifier.weight(1f)) {
                Text(plan.title, color = plan.tone, style = MaterialTheme.typography.titleSmall)
                Text(plan.blurb, color = colors.text2, style = MaterialTheme.typography.bodyMedium)
                if (plan.status.isNotEmpty()) {
                    Text(plan.status, color = colors.accent, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (plan.badge.isNotEmpty()) {
                // The badge draws its text in the full badge tone over the same tone at 15% alpha,
                // rounded with the button radius.
                Text(
                    plan.badge,
                    modifier = Modifier
                        .background(plan.badgeTone.copy(alpha = 0.15f), RoundedCornerShape(KloxRadius.button))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = plan.badgeTone,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
