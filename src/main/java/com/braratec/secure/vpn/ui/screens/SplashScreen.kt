/*
 * Shows a splash screen with an animated background and logo and a progress bar, while a one-time
 * launch coroutine prepares the view models and then routes to the dashboard, purchase page or
 * sign-in screen. One settled flag, flipped once after the first composition, drives all three
 * animations from their start values to their end values. The launch coroutine runs the setup
 * calls in a fixed order, then branches on a page-control request from a notification. With no
 * such request, it waits 500 ms and follows the unauthorized flow to choose a destination.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings

import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.ui.composables.klox.KloxLinearProgress
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PurchasePageScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignInScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import java.util.UUID

import kotlinx.coroutines.delay

/**
 * Splash screen composable function.
 * This screen is set as the root navigation to show on loading.
 */
@RootNavGraph(start = true)
@Destination
@Composable
fun SplashScreen(
    viewModel: MainViewModel,
    viewModelVpnService: VpnServiceViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // The context is read during composition so the launched coroutine below can pass it to the
    // view model calls.
    val context = LocalContext.current
    val lightColor = colorResource(R.color.klox_window_background)
    val darkColor = KloxTokens.colors.bg

    // Klox: gentle background settle + logo scale/alpha in reveal.
    var settled by remember { mutableStateOf(false) }
    // Starts at lightColor on the first frame because settled is false, then fades to darkColor
    // over 450 ms once settled flips.
    val background by animateColorAsState(
        targetValue = if (settled) darkColor else lightColor,
        animationSpec = tween(durationMillis = 450),
        label = "splashBackground",
    )
    // Keyed on Unit, so it runs once when the screen enters composition; setting settled here
    // rather than in its initial state is what makes the three animations play instead of starting
    // at their end values.
    LaunchedEffect(Unit) { settled = true }
    // The logo grows from 0.78 to full size over 700 ms, so the 170 dp image first appears at
    // about 133 dp.
    val logoScale by animateFloatAsState(
        targetValue = if (settled) 1f else 0.78f,
        animationSpec = tween(durationMillis = 700, easing = FastOutSlowInEasing),
        label = "splashLogoScale",
    )
    // Fades in over 500 ms, so the logo is fully opaque 200 ms before its scale settles.
    val logoAlpha by animateFloatAsState(
        targetValue = if (settled) 1f else 0f,
        animationSpec = tween(durationMillis = 500),
        label = "splashLogoAlpha",
    )

    // Supplies the chosen language's strings through LocalStrings to everything composed inside.
    ProvideStrings(language, LocalStrings) {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(background)) {

            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(170.dp)
                    .scale(logoScale)
                    .alpha(logoAlpha),
                contentScale = ContentScale.Fit,
            )

            // Sits 40 dp above the navigation bar and spans 30% of the width, with fully rounded
            // ends from the 50 percent corner shape.
            KloxLinearProgress(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 40.dp)
                    .fillMaxWidth(fraction = 0.3f)
                    .clip(RoundedCornerShape(50)),
            )
        }
    }

    // Keyed on true, this coroutine runs once per entry into composition and is cancelled when the
    // screen leaves it, which also stops the flow collection below.
    LaunchedEffect(true) {
        // These setup calls run in this order before any navigation is decided.
        viewModel.setDeviceID(context)
        viewModel.isLoggedIn()
        viewModel.collectApplicationSettings(context)

        viewModelVpnService.bindServiceIfRequired()

        // A null request becomes an empty string, so it falls through to the normal login path.
        val pageControlRequest = viewModel.notificationPageControlRequest ?: ""
        if (pageControlRequest == "Refresh") {
            navigator.navigate(DashboardScreenDestination)
        } else if (pageControlRequest == "Price") {
            // The "Price" request opens the dashboard first, then starts the upgrade flow on top
            // of it.
            navigator.navigate(DashboardScreenDestination)
            viewModel.startUpgradeFlow(context)
        } else {
            // Waiting 500 ms before checking login state also lets most of the 700 ms logo
            // animation play.
            delay(500)
            // Each value from unauthorized is handled: false reloads the stored login response,
            // and true checks whether the base URL must change.
            viewModel.unauthorized.collect { gone ->
                if(!gone) {
                    viewModel.loadLoginResponse()
                }
                else {
                    // A fresh random id tags this base URL check.
                    val messageId = UUID.randomUUID().toString()
                    viewModel.checkIfBaseURLChangeRequired(messageId)

                    // Never returns; navigates to sign-in when the status reaches 10.
                    viewModel.baseurlFixingStatus.collect { state ->
                        if (state == 10) {
                            navigator.navigate(SignInScreenDestination)
                        }
                    }
                }

                // A restored login whose subscription forces payment opens the purchase page, as
                // a fresh login does.
                if (viewModel.signUpResponseData?.userInfo?.subscriptionEndAction ==
                    "allow_login_and_force_payment_page") {
                    // The purchase page is told it was opened from "SplashScreen".
                    navigator.navigate(PurchasePageScreenDestination("SplashScreen"))
                } else {
                    navigator.navigate(DashboardScreenDestination)
                }
            }
        }
    }
}
