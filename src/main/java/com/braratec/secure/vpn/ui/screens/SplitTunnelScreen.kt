/*
 * Shows the split-tunnel settings as three radio cards and keeps the chosen mode and the picked
 * package names in local Compose state. That state is seeded once from the saved settings while
 * the installed apps load behind a progress overlay. A mode change or an app toggle rebuilds a
 * SplitTunnelConfigs from the current mode and list and sends it to the view model right away.
 * Back, the top bar and the bottom nav all leave with that same config. SplitTunnelGroup draws
 * each card, AppPickerList and AppPickerRow draw the app checklist, and toBitmapSafely turns each
 * app icon drawable into a bitmap.
 */
package com.braratec.secure.vpn.ui.screens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.braratec.secure.vpn.data.models.InstalledApplicationInfo
import com.braratec.secure.vpn.data.models.SplitTunnelConfigs
import com.braratec.secure.vpn.data.models.SplitTunnelStatus
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.composables.klox.KloxBottomNav
import com.braratec.secure.vpn.ui.composables.klox.KloxDivider
import com.braratec.secure.vpn.ui.composables.klox.KloxProgress
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.util.showToast
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Split tunnel screen: chooses which installed applications are routed through the VPN.
 * Strings are provided via Lyricist.
 *
 * - App icons are converted to ImageBitmap once per drawable.
 * - selectedApplications is a SnapshotStateList so toggles recompose.
 */
@RootNavGraph
@Composable
fun SplitTunnelScreen(viewModel: MainViewModel, navigator: DestinationsNavigator, language: Lyricist<I18nString>) {
    // Read once here so the loader, the toast and the navigation calls below all use the same
    // context.
    val context = LocalContext.current
    // Holds package names, not app objects, so saved settings and the list rows match by
    // packageName alone.
    val selectedApplications = remember { mutableStateListOf<String>() }
    // Defaults to ALL_UNDER_VPN until the saved settings, if there are any, replace it in the
    // effect below.
    val currentStatus = remember { mutableStateOf(SplitTunnelStatus.ALL_UNDER_VPN) }
    // The last config sent to the view model; navigation hands this value on instead of rebuilding
    // it.
    val splitTunnelConfigs = remember { mutableStateOf(SplitTunnelConfigs()) }
    // Starts true so the overlay shows from the first frame until the app list has been gathered.
    val loadingApps = remember { mutableStateOf(true) }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // With no saved settings the defaults above stay and the list stays empty.
        viewModel.applicationSettings.splitTunnelSettings?.let {
            splitTunnelConfigs.value = it
            // A saved config with a null type falls back to protecting all applications.
            currentStatus.value = it.type ?: SplitTunnelStatus.ALL_UNDER_VPN
            // The list is still empty on this first run, so the saved names become the whole
            // selection.
            selectedApplications.addAll(it.packageNameList ?: emptyList())
        }
        // Only the completion callback clears the loading flag, so the overlay stays until the
        // view model reports it is done.
        viewModel.gatherInstalledApplicationInfo(context) { loadingApps.value = false }
    }

    // Shared by the system back gesture and the top bar arrow so both leave the same way.
    val onBack: () -> Unit = {
        if (viewModel.vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
            // Any status other than STOPPED means a session may still be using the old routing.
            showToast(context, "Configuration change will reflect after re-connection")
        }
        viewModel.moveToDashboard(navigator, splitTunnelConfigs.value)
    }

    // Always enabled, so system back never skips saving the current config through onBack.
    BackHandler(enabled = true) { onBack() }

    // Both the screen state and the view model are updated. toList() copies the live state list so
    // the stored config does not change with later toggles.
    val onStatusChange: (SplitTunnelStatus) -> Unit = { status ->
        currentStatus.value = status
        splitTunnelConfigs.value = SplitTunnelConfigs(status, selectedApplications.toList())
        viewModel.updateSplitTunnelSettings(splitTunnelConfigs.value)
    }

    // Gives the scaffold and its children the strings of the chosen language through LocalStrings.
    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = {
                KloxTopBar(title = "Split Tunnel", onBack = { onBack() })
            },
            bottomBar = {
                KloxBottomNav(selected = "Split Tunnel", onSelect = { tab ->
                    viewModel.dashboardBottomNav = tab
                    when (tab) {
                        "Home" -> viewModel.moveToDashboard(navigator, splitTunnelConfigs.value, context)
                        "Quick Access" -> viewModel.moveToQuickAccessTab(navigator, splitTunnelConfigs.value)
                    }
                })
            },
        ) {
            // A Box lets the loading overlay be drawn on top of the group column.
            Box(modifier = Modifier.fillMaxSize()) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(Modifier.height(4.dp))
                    // Choosing this mode empties the selection before saving, so the stored config
                    // carries no package names.
                    SplitTunnelGroup(
                        title = "Protect all applications",
                        selected = currentStatus.value == SplitTunnelStatus.ALL_UNDER_VPN,
                        onSelect = {
                            selectedApplications.clear()
                            onStatusChange(SplitTunnelStatus.ALL_UNDER_VPN)
                        },
                        expandable = false,
                        content = {},
                    )

                    // Read once so both titles below show the same number.
                    val selectedCount = selectedApplications.size
                    // Only the active group shows the count. For example, three picked apps under
                    // this mode give "Protect only selected applications (3)".
                    SplitTunnelGroup(
                        title = "Protect only selected applications" +
                            if (currentStatus.value == SplitTunnelStatus.SELECTED_UNDER_VPN) " ($selectedCount)" else "",
                        selected = currentStatus.value == SplitTunnelStatus.SELECTED_UNDER_VPN,
                        onSelect = {
                            if (currentStatus.value != SplitTunnelStatus.SELECTED_UNDER_VPN) selectedApplications.clear()
                            onStatusChange(SplitTunnelStatus.SELECTED_UNDER_VPN)
                        },
                    ) {
                        // Toggling uses the return value of remove: if the name was present it is
                        // removed, otherwise it is added. For example, [a] toggled on a gives [],
                        // and toggled on b gives [a, b].
                        AppPickerList(viewModel.installedApplicationInfo, selectedApplications) { info ->
                            if (!selectedApplications.remove(info.packageName)) selectedApplications.add(info.packageName)
                            // Saves again under the unchanged mode so every toggle is stored at
                            // once.
                            onStatusChange(currentStatus.value)
                        }
                    }

                    SplitTunnelGroup(
                        title = "Protect all, except selected" +
                            if (currentStatus.value == SplitTunnelStatus.SELECTED_NOT_UNDER_VPN) " ($selectedCount)" else "",
                        selected = currentStatus.value == SplitTunnelStatus.SELECTED_NOT_UNDER_VPN,
                        onSelect = {
                            if (currentStatus.value != SplitTunnelStatus.SELECTED_NOT_UNDER_VPN) selectedApplications.clear()
                            onStatusChange(SplitTunnelStatus.SELECTED_NOT_UNDER_VPN)
                        },
                    ) {
                        AppPickerList(viewModel.installedApplicationInfo, selectedApplications) { info ->
                            if (!selectedApplications.remove(info.packageName)) selectedApplications.add(info.packageName)
                            onStatusChange(currentStatus.value)
                        }
                    }
                }
                // Drawn after the column inside the Box, so the scrim and spinner sit on top of
                // the groups while apps load.
                if (loadingApps.value) {
                    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.scrim), contentAlignment = Alignment.Center) {
                        KloxProgress()
                    }
                }
            }
        }
    }
}

/**
 * Draws one selectable card. Tapping its header calls onSelect and also opens or closes the card's
 * content if it is expandable.
 */
@Composable
private fun SplitTunnelGroup(
    title: String,
    selected: Boolean,
    onSelect: () -> Unit,
    expandable: Boolean = true,
    content: @Composable () -> Unit,
) {
    val c = KloxTokens.colors
    // The open or closed state belongs to each card, and every card starts closed.
    val expanded = remember { mutableStateOf(false) }
    // Turns the chevron from 0 to 180 degrees, pointing up when the card is open.
    val chevronAngle by animateFloatAsState(if (expanded.value) 180f else 0f, label = "splitGroupChevron")

    // The border is 1.5dp in the accent color when the card is selected, and 1dp in the border
    // color when it is not.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(c.surface, RoundedCornerShape(KloxRadius.card))
            .border(if (selected) 1.5.dp else 1.dp, if (selected) c.accent else c.border, RoundedCornerShape(KloxRadius.card))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // One click both selects and toggles expansion, so tapping an already selected card closes
        // it while still saving again through onSelect.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onSelect(); if (expandable) expanded.value = !expanded.value },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            androidx.compose.material3.Icon(
                imageVector = if (selected) Icons.Filled.RadioButtonChecked else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null, tint = if (selected) c.accent else c.text3,
            )
            // The weight pushes the chevron to the right edge whatever the title length.
            Text(title, color = c.text1, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            if (expandable) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Filled.KeyboardArrowDown,
                    contentDescription = if (expanded.value) "Collapse" else "Expand",
                    tint = c.text3, modifier = Modifier.rotate(chevronAngle),
                )
            }
        }
        // Cards that are not expandable never compose their content, so the empty content of the
        // first card is never shown.
        if (expandable) {
            AnimatedVisibility(visible = expanded.value) {
                Column(modifier = Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    content()
                }
            }
        }
    }
}

/**
 * Lists every given app with a checkbox. A row counts as checked when its packageName is in
 * selectedPackages.
 */
@Composable
private fun AppPickerList(
    apps: List<InstalledApplicationInfo>,
    selectedPackages: List<String>,
    onToggle: (InstalledApplicationInfo) -> Unit,
) {
    // The height cap keeps a long app list scrolling inside at most 360dp instead of filling the
    // card.
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
        items(apps.size) { index ->
            val info = apps[index]
            // The last row has no divider. For example, with five apps, indexes 0 to 3 get one and
            // index 4 does not.
            AppPickerRow(info, selectedPackages.contains(info.packageName), showDivider = index != apps.lastIndex, onSelect = onToggle)
        }
    }
}

/**
 * Draws one app as icon, name and checkbox. Tapping anywhere on the row passes the whole info to
 * onSelect.
 */
@Composable
private fun AppPickerRow(info: InstalledApplicationInfo, isSelected: Boolean, showDivider: Boolean, onSelect: (InstalledApplicationInfo) -> Unit) {
    val c = KloxTokens.colors
    // Keyed on the icon, so the conversion runs again only when a row gets a different drawable,
    // not on each recomposition.
    val bitmap = remember(info.icon) { info.icon.toBitmapSafely().asImageBitmap() }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onSelect(info) }.padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.size(30.dp))
            Text(info.name, color = c.text1, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            androidx.compose.material3.Icon(
                imageVector = if (isSelected) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                contentDescription = if (isSelected) "Selected" else "Not selected",
                tint = if (isSelected) c.accent else c.text3,
            )
        }
        // The divider starts 42dp in, which is the 30dp icon plus the 12dp row spacing, so it
        // lines up under the app name.
        if (showDivider) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Spacer(Modifier.width(42.dp)); KloxDivider(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Tries toBitmap() first. If that throws, the drawable is drawn by hand onto a new ARGB_8888
 * bitmap.
 */
fun Drawable.toBitmapSafely(): Bitmap =
    try { toBitmap() } catch (e: Exception) {
        // A drawable with no intrinsic size reports -1 for both sides; coerceAtLeast(1) turns that
        // into a 1×1 bitmap, because createBitmap does not accept a size of zero or less.
        val bmp = Bitmap.createBitmap(intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // setBounds must cover the whole canvas before draw(), otherwise the drawable paints into
        // its old bounds. The bitmap is the value returned from the catch block.
        val canvas = Canvas(bmp); setBounds(0, 0, canvas.width, canvas.height); draw(canvas); bmp
    }
