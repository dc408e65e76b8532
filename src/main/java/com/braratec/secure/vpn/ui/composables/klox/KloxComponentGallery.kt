/*
 * Renders a single scrollable gallery of the Klox UI components, and six small wrappers show that
 * same gallery under different KloxTheme values through ArchTheme. KloxGallery owns the only
 * mutable state: the email text and the selected filter index, both kept with remember. Every
 * other sample is fixed or takes a no-op callback. Only the email field and the filter pills
 * change on input.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.theme.ArchTheme
import com.braratec.secure.vpn.ui.theme.KloxTheme

@Composable
private fun KloxGallery() {
    // Feeds the Email field and starts empty. The field's onValueChange writes each edit back
    // here, so the typed text survives recomposition.
    var email by remember { mutableStateOf("") }
    // Index of the selected filter pill, starting at 0, which is "All". Clicking a pill writes its
    // own index here, so at most one pill is selected at a time.
    var selectedFilter by remember { mutableStateOf(0) }
    KloxScreenScaffold(
        topBar = { KloxTopBar(title = "Klox") },
        contentPadding = PaddingValues(16.dp),
    ) {
        // The scroll state is remembered, so the scroll position survives recomposition. The
        // column places 14dp between each component.
        Column(
            Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            KloxButton("Primary", {}, style = KloxButtonStyle.Primary)
            KloxButton("Secondary", {}, style = KloxButtonStyle.Secondary)
            KloxButton("Outline", {}, style = KloxButtonStyle.Outline)
            KloxButton("Destructive", {}, style = KloxButtonStyle.Destructive)
            // Only enabled is set here, so this button keeps KloxButton's default style.
            KloxButton("Disabled", {}, enabled = false)
            KloxTextField(
                value = email,
                onValueChange = { email = it },
                label = "Email",
                placeholder = "you@example.com",
                leadingIcon = Icons.Filled.Lock,
            )
            // The value is fixed and onValueChange ignores input, so this field always shows
            // "wrong" with its error message.
            KloxTextField(
                value = "wrong",
                onValueChange = {},
                label = "Password",
                isError = true,
                errorMessage = "Password is too short",
            )
            KloxCard { Text("Card body content here.") }
            KloxToolTile("Speed Test", "Measure your connection", Icons.Filled.Speed, {})
            KloxToolTile("Disabled tool", "Dims to 50%", Icons.Filled.Speed, {}, enabled = false)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Tapping "Premium" (index 2) sets selectedFilter to 2. On recomposition only the
                // third pill gets true for its selected argument.
                listOf("All", "Free", "Premium").forEachIndexed { index, label ->
                    KloxFilterPill(label, selectedFilter == index, { selectedFilter = index })
                }
            }
            KloxDivider()
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                KloxProgress(modifier = Modifier.padding(4.dp))
            }
            // The same button is shown for three connectivity statuses, each with a label matching
            // its status.
            KloxConnectButton(VpnConnectivityStatus.CONNECTED, "Connected", {})
            KloxConnectButton(VpnConnectivityStatus.CONNECTION_ON_PROGRESS, "Connecting", {})
            KloxConnectButton(VpnConnectivityStatus.STOPPED, "Disconnected", {})
            KloxAuthHero("Welcome back", "Sign in to continue")
        }
    }
}

@Composable
private fun GalleryVoid() {
    // Each wrapper differs only in the theme it passes to ArchTheme.
    ArchTheme(KloxTheme.VOID) { KloxGallery() }
}

@Composable
private fun GalleryNight() {
    ArchTheme(KloxTheme.NIGHT) { KloxGallery() }
}

@Composable
private fun GalleryObsidian() {
    ArchTheme(KloxTheme.OBSIDIAN) { KloxGallery() }
}

@Composable
private fun GalleryArctic() {
    ArchTheme(KloxTheme.ARCTIC) { KloxGallery() }
}

@Composable
private fun GalleryMist() {
    ArchTheme(KloxTheme.MIST) { KloxGallery() }
}

@Composable
private fun GalleryCanvas() {
    ArchTheme(KloxTheme.CANVAS) { KloxGallery() }
}
