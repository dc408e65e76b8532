/*
 * A themed single-line input built on Material3's OutlinedTextField, with the label drawn above
 * the field rather than inside it. The field keeps no state of its own: it shows value and sends
 * every edit to onValueChange, so the caller must store the text and pass it back, or typing shows
 * no change. The default modifier is fillMaxWidth; a caller's modifier replaces it, while the
 * field inside always fills the column it is given.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens

/**
 * Single-line input with its label above. [isPassword] masks the text; [required] marks the
 * label with "*"; [errorMessage] shows under the field while [isError] holds.
 */
@Composable
fun KloxTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    label: String? = null,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    isError: Boolean = false,
    errorMessage: String? = null,
    required: Boolean = false,
) {
    val colors = KloxTokens.colors
    // Label, field and error text are spaced 6.dp apart; absent parts take no space.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (label != null) {
            Text(
                text = if (required) "$label *" else label,
                color = colors.text2,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // Each null slot stays null through let, so Material reserves no room for a missing
        // placeholder or icon.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyMedium,
            placeholder = placeholder?.let { { Text(it, color = colors.text3) } },
            leadingIcon = leadingIcon?.let { { Icon(it, contentDescription = null, tint = colors.text2) } },
            trailingIcon = trailingIcon?.let { { Icon(it, contentDescription = null, tint = colors.text2) } },
            isError = isError,
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            shape = RoundedCornerShape(KloxRadius.button),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colors.text1,
                unfocusedTextColor = colors.text1,
                focusedContainerColor = colors.surface,
                unfocusedContainerColor = colors.surface,
                focusedBorderColor = colors.accent,
                unfocusedBorderColor = colors.border,
                cursorColor = colors.accent,
            ),
        )
        // Both conditions are needed: an error flag with a blank message shows only the error
        // outline, and a message without the flag shows nothing. isNullOrBlank also smart-casts
        // errorMessage to String for the Text call.
        if (isError && !errorMessage.isNullOrBlank()) {
            Text(errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
