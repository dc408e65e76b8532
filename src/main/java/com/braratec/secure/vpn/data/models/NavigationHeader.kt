/*
 * Parcelable header data: an optional id, title and subtitle, all defaulting to null.
 */
package com.braratec.secure.vpn.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NavigationHeader(
    var id: Int? = null,
    var title: String? = null,
    var subtitle: String? = null
) : Parcelable
