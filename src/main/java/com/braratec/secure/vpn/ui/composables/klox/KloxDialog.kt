/*
 * Wraps Material 3 dialogs and progress indicators so that they take their colors from
 * KloxTokens.colors, giving every surface, text and indicator the same token set. KloxDialog is an
 * alert the user can dismiss, and it shows a second button only when dismissText is non-null.
 * KloxBlockingDialog turns off back press and outside taps, so only its two buttons act.
 * KloxLoadingDialog puts KloxProgress inside a bare dialog. The three progress functions differ
 * only in being circular, indeterminate linear, or determinate linear.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.braratec.secure.vpn.ui.theme.KloxTokens

/**
 * onDismiss receives both the dialog's dismiss request (back press or outside tap) and the dismiss
 * button's click, so callers handle both in one place.
 */
@Composable
fun KloxDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String? = null,
    destructive: Boolean = false,
) {
    val colors = KloxTokens.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = MaterialTheme.shapes.large,
        containerColor = colors.surface,
        titleContentColor = colors.text1,
        textContentColor = colors.text2,
        title = {
            Text(
                title,
                style = MaterialTheme.typography.titleLarge,
                color = colors.text1,
            )
        },
        text = {
            Text(
                message,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.text2,
            )
        },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                // When destructive is true, the confirm label uses the theme's error color instead
                // of the accent.
                Text(
                    confirmText,
                    color = if (destructive) MaterialTheme.colorScheme.error else colors.accent,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        },
        dismissButton = dismissText?.let {
            {
                // dismissText?.let gives null when dismissText is null, so AlertDialog gets no
                // dismiss button; here it is the non-null label.
                TextButton(onClick = onDismiss) {
                    Text(it, color = colors.text2, style = MaterialTheme.typography.labelMedium)
                }
            }
        },
    )
}

@Composable
fun KloxBlockingDialog(
    title: String,
    message: String,
    primaryText: String,
    onPrimary: () -> Unit,
    secondaryText: String,
    onSecondary: () -> Unit,
) {
    val colors = KloxTokens.colors
    // The empty onDismissRequest and both DialogProperties flags set to false mean that back press
    // and outside taps do nothing; the dialog stays until the caller stops composing it.
    AlertDialog(
        onDismissRequest = {},
        shape = MaterialTheme.shapes.large,
        containerColor = colors.surface,
        titleContentColor = colors.text1,
        textContentColor = colors.text2,
        title = {
            Text(
                title,
                style = MaterialTheme.typography.titleLarge,
                color = colors.text1,
            )
        },
        text = {
            Text(message, style = MaterialTheme.typography.bodyMedium, color = colors.text2)
        },
        confirmButton = {
            TextButton(onClick = onPrimary) {
                Text(primaryText, color = colors.accent, style = MaterialTheme.typography.labelMedium)
            }
        },
        dismissButton = {
            TextButton(onClick = onSecondary) {
                Text(secondaryText, color = colors.text2, style = MaterialTheme.typography.labelMedium)
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    )
}

@Composable
fun KloxLoadingDialog() {
    // onDismissRequest does nothing, so back press or outside taps leave the spinner showing; the
    // caller hides it by no longer composing this function.
    Dialog(onDismissRequest = {}) {
        KloxProgress()
    }
}

@Composable
fun KloxProgress(modifier: Modifier = Modifier) {
    val colors = KloxTokens.colors
    CircularProgressIndicator(
        modifier = modifier,
        color = colors.accent,
        trackColor = colors.border,
    )
}

@Composable
fun KloxLinearProgress(modifier: Modifier = Modifier) {
    val colors = KloxTokens.colors
    // Passing no progress value makes this bar indeterminate; KloxProgressBar is the variant for a
    // known fraction.
    LinearProgressIndicator(
        modifier = modifier,
        color = colors.accent,
        trackColor = colors.border,
    )
}

@Composable
fun KloxProgressBar(progress: () -> Float, modifier: Modifier = Modifier) {
    val colors = KloxTokens.colors
    // progress is passed as a lambda and read by the indicator itself, so its value can change
    // without this function taking a new argument.
    LinearProgressIndicator(
        progress = progress,
        modifier = modifier,
        color = colors.accent,
        trackColor = colors.border,
    )
}
