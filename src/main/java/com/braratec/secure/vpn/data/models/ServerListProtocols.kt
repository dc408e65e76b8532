/*
 * Pairs a required name and integer id with an optional Int icon or Compose ImageVector icon.
 */
package com.braratec.secure.vpn.data.models

import androidx.compose.ui.graphics.vector.ImageVector

data class ServerListProtocols(
    val icon: Int? = null,
    val vectorIcon: ImageVector? = null,
    val name: String,
    val id: Int
)
