/*
 * Renders a settings page with a kill-switch toggle and a theme picker, backed by MainViewModel.
 * SettingsScreen owns a local flag recording whether the kill switch was toggled, and SettingsBody
 * raises it through a callback. Both the system back gesture and the top bar's back button run the
 * same handler, which may warn by toast and then navigates to the dashboard. Theme choices go
 * straight to the view model, and the highlighted option follows its selectedThemeName flow.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxSectionHeader
import com.braratec.secure.vpn.ui.composables.klox.KloxSwitchRow
import com.braratec.secure.vpn.ui.composables.klox.KloxThemeOption
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTheme
import com.braratec.secure.vpn.ui.util.showToast
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Settings screen: kill switch and the theme picker.
 */
@RootNavGraph
@Composable
public fun SettingsScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    val context = LocalContext.current
    // Set only by the kill-switch toggle, never by theme picks, and held only while this screen
    // stays in composition.
    var settingsChanged by remember { mutableStateOf(false) }

    // A toast appears only if the kill switch changed while the VPN status is anything other than
    // STOPPED. Either way the handler then navigates to the dashboard destination rather than
    // popping the back stack.
    val goBack = {
        if (settingsChanged && viewModel.vpnConnectivityStatus != VpnConnectivityStatus.STOPPED) {
            showToast(context, "Configuration change will reflect after re-connection")
        }
        navigator.navigate(DashboardScreenDestination)
    }

    // Routes the system back action through goBack, so it behaves like the top bar's back button.
    BackHandler(onBack = goBack)

    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = {
                KloxTopBar(title = "Settings", onBack = goBack)
            },
        ) {
            SettingsBody(
                viewModel = viewModel,
                onSettingsChanged = { settingsChanged = true },
            )
        }
    }
}

@Composable
private fun SettingsBody(
    viewModel: MainViewModel,
    onSettingsChanged: () -> Unit,
) {
    // Reading the flow as state recomposes the picker whenever the selected theme name changes.
    val selected by viewModel.selectedThemeName.collectAsState()
    val activeTheme = KloxTheme.fromNameOrNull(selected)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        KloxSectionHeader("Connection")
        // Each toggle builds a copy of the current applicationSettings with only enableKillSwitch
        // replaced and passes it to updateUserSettings. The flag is raised before the update.
        KloxSwitchRow(
            title = "Kill Switch",
            description = "Block unprotected traffic if VPN drops or is turned off",
            icon = Icons.Filled.ToggleOn,
            checked = viewModel.applicationSettings.enableKillSwitch,
            onCheckedChange = {
                onSettingsChanged()
                viewModel.updateUserSettings(
                    settings = viewModel.applicationSettings.copy(enableKillSwitch = it),
                )
            },
        )
        KloxSectionHeader("Appearance")
        // This null entry is the one marked selected whenever fromNameOrNull yields null for the
        // stored name.
        KloxThemeOption(
            theme = null,
            selected = activeTheme == null,
            onClick = { viewModel.selectTheme(null) },
        )
        // One option per KloxTheme entry, in declaration order, and at most one matches
        // activeTheme.
        KloxTheme.entries.forEach { theme ->
            KloxThemeOption(
                theme = theme,
                selected = activeTheme == theme,
                onClick = { viewModel.selectTheme(theme) },
            )
        }
        // Adds space at the end of the scrolling column, below the last theme option.
        Spacer(Modifier.fillMaxWidth().padding(bottom = 16.dp))
    }
}
