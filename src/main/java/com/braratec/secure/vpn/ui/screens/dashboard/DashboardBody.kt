/*
 * Builds the dashboard's connection area in Jetpack Compose: a connect panel with a toggle button,
 * a timer or status headline and a flag-and-IP row, a tappable card for the selected server, and a
 * card of download, upload and ping figures. Each composable reads its values directly from
 * MainViewModel, and ConnectPanel also reads from VpnServiceViewModel. None of them keeps local
 * state. User actions leave only through the onToggle and onClick callbacks supplied by the
 * caller, so the caller decides what a tap does.
 */
package com.braratec.secure.vpn.ui.screens.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.composables.klox.KloxCard
import com.braratec.secure.vpn.ui.composables.klox.KloxConnectButton
import com.braratec.secure.vpn.ui.composables.klox.connectColor
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.main.VpnServiceViewModel
import com.braratec.secure.vpn.ui.screens.protocolIconFor
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.util.BitsFormatter
import com.braratec.secure.vpn.ui.util.getDrawableByName
import java.util.Locale

/**
 * The Klox connect panel, driven by the [MainViewModel] /
 * [VpnServiceViewModel] state.
 */
@Composable
fun ConnectPanel(
    viewModel: MainViewModel,
    viewModelVpnService: VpnServiceViewModel,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The displayed status starts from MainViewModel. When the service model sets
    // dashboardForceShowProgress while the main model still reports STOPPED, it is replaced by
    // CONNECTION_ON_PROGRESS. Every other status passes through unchanged.
    var status = viewModel.vpnConnectivityStatus
    if (viewModelVpnService.dashboardForceShowProgress && status == VpnConnectivityStatus.STOPPED) {
        status = VpnConnectivityStatus.CONNECTION_ON_PROGRESS
    }
    var time = viewModelVpnService.vpnConnectionTime
    // The timer visibility is judged from VpnServiceViewModel's own status, not the possibly
    // overridden local status. A null connected-at counts as 0L, so the timer appears only once a
    // positive timestamp exists.
    val showTime =
        viewModelVpnService.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED &&
            (viewModelVpnService.vpnSuccessfullyConnectedAt ?: 0L) > 0L

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // CONNECTED gives "Disconnect" and STOPPED gives "Connect". Any other value, including the
        // forced progress state, gives "Connecting".
        KloxConnectButton(
            status = status,
            label = if (status == VpnConnectivityStatus.CONNECTED) {
                "Disconnect"
            } else if (status == VpnConnectivityStatus.STOPPED) "Connect" else "Connecting",
            onClick = onToggle,
        )

        // When the timer is hidden or missing, a status word from the local status replaces it.
        // For example, STOPPED with forced progress becomes "Connecting". Because of this step,
        // time is never null by the time Text reads it.
        if (!showTime || time == null) {
            time = when (status) {
                VpnConnectivityStatus.CONNECTED -> "Connected"
                VpnConnectivityStatus.STOPPED -> "Disconnected"
                else -> "Connecting"
            }
        }
        // The headline colour comes from connectColor on the same local status, so it matches the
        // button's state.
        Text(
            text = time,
            modifier = Modifier.fillMaxWidth(),
            color = status.connectColor(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )

        CurrentIpRow(viewModel)
    }
}

/** Small flag + visible IP row under the connection timer. */
@Composable
private fun CurrentIpRow(viewModel: MainViewModel) {
    val context = LocalContext.current
    val tokens = KloxTokens.colors
    // While connected, the flag follows the selected server's country. Otherwise it uses
    // countryCodeNow.
    var countryCode = if (viewModel.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED) {
        viewModel.applicationSettings.selectedServer?.countryShortCode
    } else {
        viewModel.countryCodeNow
    }
    // A null code from either source falls back to "AQ", so a flag drawable name is always
    // available.
    if (countryCode == null) {
        countryCode = "AQ"
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The code is lowercased with Locale.ROOT to form the drawable name, so "US" looks up "us"
        // whatever the device locale is.
        Image(
            painter = painterResource(
                getDrawableByName(context, countryCode.lowercase(Locale.ROOT)),
            ),
            contentDescription = "Flag of $countryCode",
            modifier = Modifier
                .clip(CircleShape)
                .border(1.dp, tokens.border, CircleShape)
                .size(28.dp),
            contentScale = ContentScale.Crop,
        )
        Text(
            text = viewModel.currentIpAddress,
            color = tokens.text2,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Tappable card showing the currently selected server, with protocol chip. */
@Composable
fun SelectedServerCard(
    viewModel: MainViewModel,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = KloxTokens.colors
    val context = LocalContext.current
    // The selected server may be null. In that case the flag falls back to "US", the title reads
    // "Choose a server", and both the city line and the protocol chip are omitted.
    val server = viewModel.applicationSettings.selectedServer

    KloxCard(modifier = modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(
                    getDrawableByName(
                        context,
                        (server?.countryShortCode ?: "US").lowercase(Locale.ROOT),
                    ),
                ),
                contentDescription = null,
                modifier = Modifier.size(40.dp, 25.dp),
                contentScale = ContentScale.FillBounds,
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text column take the remaining width, which pushes the protocol
            // chip and the arrow to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = server?.countryName ?: "Choose a server",
                    color = tokens.text1,
                    style = MaterialTheme.typography.titleSmall,
                )
                val city = server?.serverCity
                // The city line is drawn only for a non-null, non-blank city, so an empty string
                // adds no blank line.
                if (!city.isNullOrBlank()) {
                    Text(
                        text = city,
                        color = tokens.text2,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Protocol chip
            if (server != null) {
                // A null server type is passed to protocolIconFor as 0.
                Icon(
                    painter = painterResource(protocolIconFor(server.type ?: 0)),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = tokens.text2,
                )
                Spacer(Modifier.width(8.dp))
            }
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = tokens.text3,
            )
        }
    }
}

/** Live download / upload / ping stats panel. */
@Composable
fun TransferStats(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier,
) {
    // This one flag gates all three cells. While not connected, they show the fixed placeholders
    // "0 b" and "--" even if the model still holds earlier statistics.
    val connected = viewModel.vpnConnectivityStatus == VpnConnectivityStatus.CONNECTED

    KloxCard(modifier = modifier.fillMaxWidth(), contentPadding = PaddingValues(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Missing transfer statistics count as 0 bytes before BitsFormatter formats them.
            StatCell(
                icon = Icons.Filled.Download,
                value = if (connected)
                    BitsFormatter.formatBits(viewModel.downloadUploadStats?.downloadedBytes ?: 0L)
                else "0 b",
            )
            StatCell(
                icon = Icons.Filled.Upload,
                value = if (connected)
                    BitsFormatter.formatBits(viewModel.downloadUploadStats?.uploadedBytes ?: 0L)
                else "0 b",
            )
            // The average ping in milliseconds is shown as text, or "--" when no ping statistics
            // exist yet. The elvis operator mixes a number and a string, and toString turns either
            // one into the cell's text.
            StatCell(
                icon = Icons.Filled.Link,
                value = if (connected)
                    (viewModel.pingStatistics?.avgTimeMs ?: "--").toString()
                else "--",
            )
        }
    }
}

/**
 * Draws one statistic as an 18dp decorative icon beside its text, with 6dp between them and 4dp
 * horizontal padding. This keeps the three cells spaced evenly inside the SpaceBetween row.
 */
@Composable
private fun StatCell(icon: ImageVector, value: String) {
    val tokens = KloxTokens.colors
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tokens.text2)
        Text(text = value, color = tokens.text1, style = MaterialTheme.typography.bodyMedium)
    }
}
