/*
 * Parcelable holder for an image's id and name, and its location as a Uri or a File.
 */
package com.braratec.secure.vpn.data.models

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class ImageBody(
    var id: Int? = null,
    var name: String? = null,
    var imageUri: Uri? = null,
    var imageFile: File? = null
):Parcelable
