/*
 * Renders a Material 3 button whose container, content and border colors are picked per
 * KloxButtonStyle from the theme accent and status colors. One interaction source is created and
 * handed to the Button, so its press state drives two animated values that shrink the button to
 * 97% and fade it to 75% while held. Disabled colors are set separately: styles without a filled
 * container stay transparent, and the rest get a faint idle tint. The label row puts an optional
 * 20dp icon before the text.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.braratec.secure.vpn.ui.theme.StatusColors

/**
 * Button whose colors resolve from [KloxTokens.colors]; it scales and fades
 * slightly while pressed.
 */
@Composable
fun KloxButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    style: KloxButtonStyle = KloxButtonStyle.Primary,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
) {
    val colors = KloxTokens.colors

    // Remembered so the same source survives recomposition; the Button below must receive this
    // instance, or isPressed would never turn true.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Animates between 1 and 0.97 as a press starts and ends, so the button eases rather than
    // jumps.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.97f else 1f,
        label = "kloxButtonScale",
    )
    val alpha by animateFloatAsState(
        targetValue = if (isPressed) 0.75f else 1f,
        label = "kloxButtonAlpha",
    )

    val accent = colors.accent

    // Destructuring the Triple gives container, content and border in that order; only Outline
    // supplies a border, and the others pass null so Button draws none.
    val (containerColor, contentColor, borderStroke) = when (style) {
        KloxButtonStyle.Primary -> Triple(accent, Color.White, null)
        KloxButtonStyle.Secondary -> Triple(
            accent.copy(alpha = 0.12f),
            accent,
            null,
        )
        KloxButtonStyle.Outline -> Triple(
            Color.Transparent,
            accent,
            BorderStroke(1.5.dp, accent),
        )
        KloxButtonStyle.Destructive -> Triple(StatusColors.error, Color.White, null)
        // Ghost takes its content color from the theme's text2 rather than the accent.
        KloxButtonStyle.Ghost -> Triple(Color.Transparent, colors.text2, null)
    }

    Button(
        onClick = onClick,
        modifier = modifier
            .height(ButtonHeight)
            .scale(scale)
            .alpha(alpha),
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = if (style == KloxButtonStyle.Outline ||
                style == KloxButtonStyle.Ghost
            ) {
                // Outline and Ghost have no fill when enabled, so they keep none when disabled.
                Color.Transparent
            } else {
                StatusColors.idle.copy(alpha = 0.18f)
            },
            disabledContentColor = StatusColors.idle.copy(alpha = 0.4f),
        ),
        border = borderStroke,
        contentPadding = ButtonDefaults.ContentPadding,
        interactionSource = interactionSource,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative: a null contentDescription leaves the text as the only label
            // read out.
            leadingIcon?.let {
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            }
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * The height is applied before the scale, so pressing shrinks the drawn button but not its layout
 * slot.
 */
private val ButtonHeight = 50.dp
private val ButtonShape = RoundedCornerShape(KloxRadius.button)
