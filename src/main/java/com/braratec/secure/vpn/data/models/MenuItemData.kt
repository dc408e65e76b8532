/*
 * Describes a menu entry by id, with an optional Int label and drawable, a vector icon and a
 * search flag.
 */
package com.braratec.secure.vpn.data.models

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuItemData(
    var id: Int,
    var label: Int? = null,
    var drawable: Int? = null,
    var icon: ImageVector? = null,
    var isExpandableSearch: Boolean = false
)
