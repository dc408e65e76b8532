/*
 * Draws a circular VPN connect control whose color, glow, face scale and glyph all follow one
 * VpnConnectivityStatus. Three stacked circles sit in a fixed-size box: a radial glow, a clickable
 * track ring, and a gradient face holding a sheen, a spinner or icon, and the uppercased label.
 * The status extensions at the bottom map each state to a color, a busy flag and an icon. The busy
 * flag decides both whether the glow pulses and whether a spinner replaces the icon, and taps go
 * to onClick only while enabled.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.braratec.secure.vpn.data.models.VpnConnectivityStatus
import com.braratec.secure.vpn.ui.theme.StatusColors

// Outer glow area, clickable status track, and the button face inside it.
private val ControlSize = 280.dp
private val TrackSize = 240.dp
/**
 * The face radius is 106dp against the track's 120dp, so the 10dp track border shows as a ring
 * with a 4dp gap around the face.
 */
private val FaceSize = 212.dp

/**
 * Connect/Disconnect hero button.
 * Per-state color (success connected / warning transitional / error stopped or failed),
 * radial aurora glow around the button that pulses while busy, gradient sphere with a glossy sheen,
 * and a spinner while connecting. Pure view-side.
 */
@Composable
fun KloxConnectButton(
    status: VpnConnectivityStatus,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The color is cross-faded over 250ms on each status change, and the glow, track, face and
    // shadow all read this one value, so they shift together.
    val color by
        animateColorAsState(status.connectColor(), tween(250), label = "kloxConnectColor")
    val busy = status.isBusy()

    // The transition runs 0 to 1 and back every 1.1s even when idle; the amplitude below mutes it
    // instead of stopping it.
    val pulse by
        rememberInfiniteTransition(label = "kloxConnectPulse")
            .animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec =
                    infiniteRepeatable(
                        tween(1_100, easing = FastOutSlowInEasing),
                        RepeatMode.Reverse,
                    ),
                label = "kloxConnectPulseValue",
            )
    // The pulse only takes effect while busy; otherwise the glow stays steady.
    val amplitude by
        animateFloatAsState(
            if (busy) 1f else 0f,
            tween(400),
            label = "kloxConnectPulseAmplitude",
        )
    // This follows the busy flag, not touch input: the face eases to 97% of its size while a
    // connection is in progress and back to full size otherwise.
    val pressScale by
        animateFloatAsState(
            if (busy) 0.97f else 1f,
            tween(250),
            label = "kloxConnectFaceScale",
        )
    // When fully busy, pulse 0 gives scale 1.0 and pulse 1 gives 1.07. When idle, amplitude 0 pins
    // the scale at 1.0.
    val pulseScale = 1f + amplitude * pulse * 0.07f
    // When busy, the alpha swings between 0.3 and 0.7, so the glow center (times 0.55) runs from
    // 0.165 to 0.385. When idle, it holds at 0.5, giving a center of 0.275.
    val glowAlpha = 0.5f + amplitude * (pulse - 0.5f) * 0.4f

    // Scale only changes drawing, not measurement, so the pulsing glow can spill past 280dp
    // without moving neighbouring layout.
    Box(modifier.size(ControlSize), contentAlignment = Alignment.Center) {
        // radial aurora glow (large, centered on the button)
        Box(
            Modifier.size(ControlSize)
                .scale(pulseScale)
                .background(
                    Brush.radialGradient(
                        0f to color.copy(alpha = glowAlpha * 0.55f),
                        0.55f to color.copy(alpha = glowAlpha * 0.30f),
                        1f to Color.Transparent,
                    ),
                    CircleShape,
                )
        )
        // status track ring
        Box(
            Modifier.size(TrackSize)
                .clip(CircleShape)
                .clickable(enabled = enabled, onClick = onClick)
                .border(width = 10.dp, color = color.copy(alpha = 0.20f), shape = CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // gradient button face with shadow + sheen
            Box(
                Modifier.size(FaceSize)
                    .scale(pressScale)
                    .shadow(24.dp, shape = CircleShape, ambientColor = color, spotColor = color)
                    .background(
                        Brush.linearGradient(listOf(color.copy(alpha = 0.82f), color)),
                        CircleShape,
                    )
                    .border(1.5.dp, Color.White.copy(alpha = 0.25f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The sheen is placed first in the face so the spinner or icon and the label are
                // drawn over the gloss.
                Sheen()
                // glyph + label
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Busy states show an indeterminate spinner, so connectIcon is never consulted
                    // for them here.
                    if (busy) {
                        CircularProgressIndicator(
                            Modifier.size(52.dp),
                            color = Color.White,
                            strokeWidth = 4.dp,
                        )
                    } else {
                        // The label is also passed as the icon's content description for
                        // accessibility services.
                        Icon(status.connectIcon(), label, Modifier.size(58.dp), Color.White)
                    }
                    Text(
                        label.uppercase(),
                        color = Color.White,
                        style =
                            MaterialTheme.typography.labelMedium.copy(fontSize = 14.sp, letterSpacing = 0.5.sp),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** Top-to-middle white gloss over the button face. */
@Composable
private fun BoxScope.Sheen() {
    // matchParentSize takes the face's size without taking part in its measurement; the white
    // fades from 28% alpha to transparent by the vertical midpoint.
    Box(
        Modifier.matchParentSize()
            .background(
                Brush.verticalGradient(0f to Color.White.copy(alpha = 0.28f), 0.5f to Color.Transparent),
                CircleShape,
            )
    )
}

/**
 * The when lists every constant with no else, so adding a status fails to compile until it gets a
 * color here. STOPPED shares the error color with a failed connection.
 */
fun VpnConnectivityStatus.connectColor(): Color =
    when (this) {
        VpnConnectivityStatus.CONNECTED -> StatusColors.success
        VpnConnectivityStatus.INITIATED,
        VpnConnectivityStatus.STARTED,
        VpnConnectivityStatus.CONNECTION_ON_PROGRESS -> StatusColors.warning
        VpnConnectivityStatus.STOPPED,
        VpnConnectivityStatus.CONNECTION_ERROR -> StatusColors.error
    }

/**
 * These are the same three states that take the warning color above, so a busy button is always
 * amber.
 */
fun VpnConnectivityStatus.isBusy(): Boolean =
    this == VpnConnectivityStatus.INITIATED ||
        this == VpnConnectivityStatus.STARTED ||
        this == VpnConnectivityStatus.CONNECTION_ON_PROGRESS

/**
 * The else branch catches STOPPED and the transitional states, but only STOPPED reaches this
 * branch on screen because busy states show the spinner instead.
 */
private fun VpnConnectivityStatus.connectIcon(): ImageVector =
    when (this) {
        VpnConnectivityStatus.CONNECTED -> Icons.Filled.VerifiedUser
        VpnConnectivityStatus.CONNECTION_ERROR -> Icons.Filled.Warning
        else -> Icons.Filled.PowerSettingsNew
    }
