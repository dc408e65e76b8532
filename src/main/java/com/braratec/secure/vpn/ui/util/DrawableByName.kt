package com.braratec.secure.vpn.ui.util

import android.annotation.SuppressLint
import android.content.Context
import com.braratec.secure.vpn.R

/**
 * Flag drawables are named by the lowercase ISO-2 country code ("us", "de"). A code with no
 * drawable gets the "aq" flag, since painterResource(0) would crash.
 */
@SuppressLint("DiscouragedApi")
fun getDrawableByName(context: Context, name: String): Int {
    val id = context.resources.getIdentifier(name, "drawable", context.packageName)
    return if (id != 0) id else R.drawable.aq
}
