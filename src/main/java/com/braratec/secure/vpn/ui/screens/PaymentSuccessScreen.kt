/*
 * Renders the post-purchase confirmation as one composable: a centered column with a repeating
 * Lottie animation, a title and one button, inside the shared screen scaffold and a Lyricist
 * string provider. The system back gesture and the button make the same navigator.navigate call to
 * DashboardScreenDestination. The only state the screen holds is the remembered animation
 * composition.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.ui.composables.klox.KloxButton
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Shown after a successful purchase: a looping success animation and a
 * button back to the Dashboard. Back navigation also leads to the Dashboard.
 */
@RootNavGraph
@Composable
fun PaymentSuccessScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // While this screen is in composition, BackHandler consumes the system back press. The default
    // pop back to the previous screen therefore never runs; the lambda below takes its place.
    BackHandler {
        // No popUpTo or other options are passed, so Dashboard is pushed as a new destination on
        // top of the back stack.
        navigator.navigate(
            DashboardScreenDestination
        )
    }
    // The raw resource loads asynchronously and the composition stays null until it is ready, so
    // the animation slot draws nothing at first. It is remembered across recompositions for the
    // same spec.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.payment_success))

    // Children read the current language's strings through LocalStrings.
    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            content = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 30.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The 20dp spacing gives fixed gaps between the animation, the title and the
                    // button.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Int.MAX_VALUE iterations loop the animation without end. Padding applies
                        // before aspectRatio and adds to the Box's 30dp, so on a 400dp-wide screen
                        // the square is 400 − 60 − 60 = 280dp on each side.
                        LottieAnimation(
                            composition,
                            modifier = Modifier
                                .padding(horizontal = 30.dp)
                                .aspectRatio(1f),
                            iterations = Int.MAX_VALUE,
                            contentScale = ContentScale.FillHeight
                        )
                        // Full width lets TextAlign.Center center the title across the whole
                        // column.
                        Text(
                            text = "Purchase Successful",
                            modifier = Modifier.fillMaxWidth(),
                            color = KloxTokens.colors.text1,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleLarge
                        )
                        // Makes the same navigate call as the back handler, so both exits lead to
                        // the same place.
                        KloxButton(
                            "Go Home",
                            onClick = {
                                navigator.navigate(
                                    DashboardScreenDestination
                                )
                            })
                    }
                }
            }
        )
    }
}
