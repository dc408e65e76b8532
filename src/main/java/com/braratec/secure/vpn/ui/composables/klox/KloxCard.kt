/*
 * Shared building blocks for the settings-style screens, each drawn from the palette in
 * KloxTokens.colors. KloxCard is the base that the switch, theme, value, nav and tool rows wrap
 * their content in, so they share its rounded surface, 1.dp border and click handling. Rows that
 * take a click pass it to the card, which makes the whole card the tap target rather than only its
 * text or icon. KloxRadius supplies the corners: the card radius for panels and the button radius
 * for shapes inside them.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTheme
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.theme.resolveKloxTheme

/** Surface panel with the theme border; tappable when [onClick] is given. */
@Composable
fun KloxCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The shape is built once and passed to clip and border alike, so the fill and the outline
    // follow the same corners.
    val colors = KloxTokens.colors
    val shape = RoundedCornerShape(KloxRadius.card)
    // Modifier order matters here: clip before background keeps the fill inside the rounded
    // corners, and clickable before padding makes the ripple and hit area cover the padding too.
    // With no onClick the empty Modifier adds nothing, so the card shows no ripple and takes no
    // taps.
    Column(
        modifier = modifier
            .clip(shape)
            .background(colors.surface)
            .border(1.dp, colors.border, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(contentPadding),
        content = content,
    )
}

/**
 * Uses the same border color as the cards, so separators match the card outlines.
 */
@Composable
fun KloxDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier = modifier, thickness = 1.dp, color = KloxTokens.colors.border)
}

/** A filter chip: filled with the accent when selected, outlined otherwise. */
@Composable
fun KloxFilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = KloxTokens.colors
    // RoundedCornerShape(50) means 50 percent, so the corner radius is half the height and both
    // ends stay fully round whatever the label's length.
    val shape = RoundedCornerShape(50)
    // When selected, the border takes the accent too and merges into the fill, and the text turns
    // white. The padding comes after clickable, so the 14 by 8 dp around the label is part of the
    // tap target.
    Text(
        text = label,
        modifier = Modifier
            .clip(shape)
            .background(if (selected) colors.accent else colors.surface)
            .border(1.dp, if (selected) colors.accent else colors.border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selected) Color.White else colors.text2,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Set 12.dp below the previous item and only 2.dp above its own group, so it reads as belonging to
 * what follows.
 */
@Composable
fun KloxSectionHeader(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
        color = KloxTokens.colors.text2,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
fun KloxSwitchRow(
    title: String,
    description: String,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val colors = KloxTokens.colors
    // The card gets no onClick, so only the Switch toggles; onCheckedChange receives the new state
    // and the caller must pass it back as checked.
    KloxCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = colors.accent)
            // The weighted text column takes the width left after the icon and the switch, which
            // keeps the switch at the end of the row.
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.text1, style = MaterialTheme.typography.titleSmall)
                Text(description, color = colors.text2, style = MaterialTheme.typography.bodySmall)
            }
            // The unchecked track uses the page background with a border-colored outline, so it
            // stands out from the card surface.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedTrackColor = colors.accent,
                    uncheckedTrackColor = colors.bg,
                    uncheckedBorderColor = colors.border,
                ),
            )
        }
    }
}

/**
 * One theme choice with a swatch of its background and accent. A null theme is "follow the
 * system", shown with the palette the system's mode gives now.
 */
@Composable
fun KloxThemeOption(theme: KloxTheme?, selected: Boolean, onClick: () -> Unit) {
    val colors = KloxTokens.colors
    // The swatch comes from the option's own theme while the frame uses the current theme, so
    // every option previews its palette inside a card drawn in the active theme.
    val swatch = resolveKloxTheme(theme).colors
    KloxCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A 28.dp circle in the theme's background holding a 12.dp dot in its accent,
            // centered.
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .background(swatch.bg, CircleShape)
                    .border(1.dp, colors.border, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Box(Modifier.size(12.dp).background(swatch.accent, CircleShape))
            }
            Column(Modifier.weight(1f)) {
                Text(theme?.displayName ?: "System", color = colors.text1, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = when {
                        theme == null -> "Follows the device's light or dark mode"
                        theme.isDark -> "Dark"
                        else -> "Light"
                    },
                    color = colors.text2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Both the card and the radio button call onClick, so a tap on either selects the
            // option.
            RadioButton(
                selected = selected,
                onClick = onClick,
                colors = RadioButtonDefaults.colors(selectedColor = colors.accent, unselectedColor = colors.text3),
            )
        }
    }
}

/** A label with its value at the end, e.g. the app version. */
@Composable
fun KloxValueRow(label: String, value: String) {
    val colors = KloxTokens.colors
    // No onClick is given, so this row shows a value and takes no taps.
    KloxCard(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted label takes all the width not needed by the value, which pushes the
            // value to the end.
            Text(label, Modifier.weight(1f), color = colors.text2, style = MaterialTheme.typography.bodyMedium)
            Text(value, color = colors.text1, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A tappable row leading to another page. */
@Composable
fun KloxNavRow(label: String, onClick: () -> Unit) {
    val colors = KloxTokens.colors
    KloxCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), color = colors.text1, style = MaterialTheme.typography.bodyMedium)
            // The auto-mirrored arrow flips in right-to-left layouts, so it still points toward
            // the end of the row.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = colors.text3)
        }
    }
}

/** A tool entry: icon, title and subtitle; a disabled tile dims to 50% and ignores taps. */
@Composable
fun KloxToolTile(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val colors = KloxTokens.colors
    // Alpha dims the whole card, content included. A null onClick makes KloxCard skip clickable,
    // so a disabled tile shows no ripple either.
    KloxCard(
        modifier = Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.5f),
        onClick = if (enabled) onClick else null,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(colors.accent.copy(alpha = 0.12f), RoundedCornerShape(KloxRadius.button)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = colors.accent)
            }
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.text1, style = MaterialTheme.typography.titleSmall)
                Text(subtitle, color = colors.text2, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
