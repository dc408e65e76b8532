/*
 * Shows the stored push notifications as a scrolling list of cards, or an animated empty state
 * when there are none. On entry the screen asks the view model to mark all notifications read and
 * reload them, then renders viewModel.notificationList. Tapping a card opens its URL in the web
 * view screen or, when there is no URL, parses its encoded payload and may start the upgrade flow.
 * The system back gesture and the top bar's back button both navigate to the dashboard.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import coil3.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.google.gson.Gson
import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.data.models.OneSignalNotificationData
import com.braratec.secure.vpn.data.models.SingleNotification
import com.braratec.secure.vpn.ui.composables.klox.KloxCard
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.WebViewScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.util.DateTimeUtil
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@RootNavGraph
@Composable
fun NotificationScreen(viewModel: MainViewModel, navigator: DestinationsNavigator, language: Lyricist<I18nString>) {
    // Enabled unconditionally, so system back always navigates to the dashboard instead of popping
    // back, the same as the top bar's back action.
    BackHandler(true) { navigator.navigate(DashboardScreenDestination) }
    // Keyed on Unit, so everything is marked read once each time the screen enters composition,
    // not on every recomposition. The list is read again for pushes stored since the dashboard
    // read it.
    LaunchedEffect(Unit) { viewModel.makeAllNotificationRead(); viewModel.getNotificationList() }
    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = {
                KloxTopBar(
                    title = "Notifications",
                    onBack = { navigator.navigate(DashboardScreenDestination) }
                )
            }
        ) {
            // An empty list shows the animated placeholder instead of an empty scrolling column.
            if (viewModel.notificationList.isNotEmpty()) {
                // verticalScroll comes before navigationBarsPadding and the horizontal padding, so
                // both paddings belong to the scrolled content and the last card can scroll clear
                // of the navigation bar.
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .navigationBarsPadding()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Every card is composed at once rather than lazily, in the list's own order.
                    viewModel.notificationList.forEach { notification ->
                        NotificationDetailsItem(notification = notification, navigator = navigator, model = viewModel)
                    }
                    // Arrangement.spacedBy also puts 10dp before this spacer, so the last card is
                    // followed by 10 + 16 = 26dp of space.
                    Spacer(Modifier.height(16.dp))
                }
            } else {
                NotificationEmptyState()
            }
        }
    }
}

@Composable
private fun NotificationEmptyState() {
    // The composition loads from the raw resource and stays null until it is ready, so the
    // animation area is briefly blank.
    val content by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.empty_box))
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Loops without end and scales the animation to fill the height it is given.
            LottieAnimation(
                composition = content,
                iterations = LottieConstants.IterateForever,
                contentScale = ContentScale.FillHeight,
            )
            Text(
                text = "No notifications yet",
                style = MaterialTheme.typography.bodyMedium,
                color = KloxTokens.colors.text2
            )
        }
    }
}


@Composable
private fun NotificationDetailsItem(
    notification: SingleNotification,
    navigator: DestinationsNavigator,
    model: MainViewModel
) {
    val c = KloxTokens.colors
    val context = LocalContext.current
    // The URL takes priority; encodedData is only read when url is null, and a notification with
    // neither does nothing when tapped.
    KloxCard(
        onClick = {
            if (notification.url != null) {
                // A missing title becomes an empty string, and the screen name is passed as a
                // literal third argument.
                navigator.navigate(WebViewScreenDestination(notification.title ?: "", notification.url, "NotificationScreen"))
            } else if (notification.encodedData != null) {
                // Failures from parsing the payload or from startUpgradeFlow are printed and
                // otherwise ignored, so a bad payload leaves the tap with no effect.
                try {
                    val notificationData = notification.encodedData
                    val data: OneSignalNotificationData = Gson().fromJson(
                        notificationData,
                        OneSignalNotificationData::class.java
                    )
                    val response = data.nameValuePairs
                    // Only the exact value "Price" starts the upgrade flow; any other value, a
                    // missing key or a null map falls through silently.
                    when (response?.get("pageControl")) {
                        "Price" -> {
                            model.startUpgradeFlow(context)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    ) {
        // weight(1f) gives the title all width left over after the date, so long titles wrap
        // instead of pushing the date off the right edge.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(
                text = notification.title ?: "",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall,
                color = c.text1
            )
            // The date is shown only when a timestamp exists; otherwise the title takes the whole
            // row.
            if (notification.timestamp != null) {
                // The pattern gives an abbreviated month name, the day without zero padding and a
                // four-digit year.
                Text(
                    text = DateTimeUtil.timestampToDate(notification.timestamp, "MMM d, yyyy"),
                    style = MaterialTheme.typography.labelSmall,
                    color = c.text3
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = notification.description ?: "",
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodySmall,
            color = c.text2
        )
        // The image and its 10dp gap appear only when image_url is set; its null
        // contentDescription makes screen readers skip it.
        if (notification.image_url != null) {
            Spacer(Modifier.height(10.dp))
            AsyncImage(model = notification.image_url, contentDescription = null, modifier = Modifier.fillMaxWidth())
        }
    }
}
