/*
 * Frame pieces for full screens: the scaffold, a top bar and the dashboard's bottom navigation.
 * KloxScreenScaffold stacks topBar, the content and bottomBar in one column over the theme
 * background. KloxBottomNav applies the navigation-bar inset itself, so it fits as the scaffold's
 * bottomBar. Tabs are the DashboardBottomNav string values: selected is compared against them,
 * onSelect hands one back and each is also shown as the tab's label.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.CallSplit
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.braratec.secure.vpn.ui.screens.DashboardBottomNav
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens

/**
 * Screen frame: top bar, the content in the height left over, bottom bar. Only the status bar
 * inset is taken here; a bottom bar takes the navigation-bar inset, otherwise the content does.
 */
@Composable
fun KloxScreenScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // statusBarsPadding comes after background, so the background also fills the area behind the
    // status bar while the bars and content start below it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(KloxTokens.colors.bg)
            .statusBarsPadding(),
    ) {
        topBar()
        // weight(1f) gives the content the height left once the top and bottom bars have measured;
        // contentPadding applies only inside that area, never to the bars.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(contentPadding),
            content = content,
        )
        bottomBar()
    }
}

/**
 * Back arrow (when [onBack] is given), title, an optional trailing icon button, then [actions].
 * With no title the actions still sit at the end.
 */
@Composable
fun KloxTopBar(
    title: String? = null,
    onBack: (() -> Unit)? = null,
    trailingIcon: ImageVector? = null,
    onTrailing: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = KloxTokens.colors
    // A fixed 56.dp height keeps the bar the same whether or not it has a back button, a trailing
    // icon or actions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = colors.accent)
            }
        }
        // The title is placed even when null: its weight(1f) fills the free width and pushes the
        // trailing icon and actions to the end. A long title stays on one line and ends in an
        // ellipsis.
        Text(
            text = title.orEmpty(),
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
            color = colors.text1,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The trailing icon has no content description, unlike the back arrow.
        if (trailingIcon != null) {
            IconButton(onClick = onTrailing) {
                Icon(trailingIcon, contentDescription = null, tint = colors.accent)
            }
        }
        actions()
    }
}

// The dashboard's tabs, in display order, with their icons.
private val bottomTabs = listOf(
    DashboardBottomNav.HOME to Icons.Filled.Home,
    DashboardBottomNav.QUICK_ACCESS to Icons.Filled.Star,
    DashboardBottomNav.SPLIT_TUNNEL to Icons.AutoMirrored.Filled.CallSplit,
)

/** The dashboard's bottom tabs; [onSelect] gets the tapped tab's name, the current one too. */
@Composable
fun KloxBottomNav(selected: String, onSelect: (String) -> Unit) {
    val colors = KloxTokens.colors
    // The navigation-bar inset comes after background and before the inner padding, so the surface
    // color extends under the system navigation bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.surface)
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each tab gets weight 1f, so the three tabs split the width equally after the two 8.dp
        // gaps.
        bottomTabs.forEach { (tab, icon) ->
            val active = tab == selected
            // clip comes before background and clickable, so both the active highlight and the
            // ripple keep the rounded corners.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(KloxRadius.button))
                    .background(if (active) colors.navActiveBg else colors.surface)
                    .clickable { onSelect(tab) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val tint = if (active) colors.navActiveText else colors.text2
                Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
                Text(tab, color = tint, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
