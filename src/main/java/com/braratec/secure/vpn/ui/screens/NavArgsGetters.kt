package com.braratec.secure.vpn.ui.screens

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry

import com.braratec.secure.vpn.ui.screens.destinations.OtpVerificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PurchasePageScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.WebViewScreenDestination

/**
 * Reads the navigation arguments of type [T] from this [SavedStateHandle].
 */
inline fun <reified T : Any> SavedStateHandle.navArgs(): T = navArgs(T::class.java, this)

/**
 * Reads the navigation arguments of type [T] from this [NavBackStackEntry].
 */
inline fun <reified T : Any> NavBackStackEntry.navArgs(): T = navArgs(T::class.java, this)

/**
 * Resolves the destination owning the NavArgs class [argsClass] and reads its arguments;
 * throws for classes that are not navigation arguments classes.
 */
fun <T : Any> navArgs(argsClass: Class<T>, argsContainer: SavedStateHandle): T {
    // Matching uses exact class equality, so subclasses of a NavArgs class fall to the error
    // branch, which throws IllegalStateException.
    return when (argsClass) {
        PurchasePageScreenDestination.NavArgs::class.java -> {
            PurchasePageScreenDestination.argsFrom(argsContainer)
        }
        OtpVerificationScreenDestination.NavArgs::class.java -> {
            OtpVerificationScreenDestination.argsFrom(argsContainer)
        }
        WebViewScreenDestination.NavArgs::class.java -> {
            WebViewScreenDestination.argsFrom(argsContainer)
        }
        else -> error("Class $argsClass is not a navigation arguments class!")
    } as T
}

/**
 * This mirrors the SavedStateHandle overload. A new destination with arguments must be added to
 * both lists.
 */
fun <T : Any> navArgs(argsClass: Class<T>, argsContainer: NavBackStackEntry): T {
    // The unchecked cast to T holds because each branch returns the args type it matched.
    return when (argsClass) {
        PurchasePageScreenDestination.NavArgs::class.java -> {
            PurchasePageScreenDestination.argsFrom(argsContainer)
        }
        OtpVerificationScreenDestination.NavArgs::class.java -> {
            OtpVerificationScreenDestination.argsFrom(argsContainer)
        }
        WebViewScreenDestination.NavArgs::class.java -> {
            WebViewScreenDestination.argsFrom(argsContainer)
        }
        else -> error("Class $argsClass is not a navigation arguments class!")
    } as T
}
