/*
 * Extensions on DestinationsNavigator; open pops the back stack when isPopUp is true, printing and
 * swallowing any exception from the pop.
 */
package com.braratec.secure.vpn.ui.util

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

fun <T> DestinationsNavigator.open(route: Int, isPopUp: Boolean = false, data: T? = null) {
    if (isPopUp) {
        try {
            popBackStack()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun DestinationsNavigator.logout() {
}
