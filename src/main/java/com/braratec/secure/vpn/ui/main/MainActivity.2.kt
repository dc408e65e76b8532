package com.braratec.secure.vpn.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.braratec.secure.vpn.data.models.AuthStateEvent
import com.braratec.secure.vpn.ui.util.collectAsEffect
import kotlinx.coroutines.launch

@Composable
fun TrackRouteChanges(
    navController: NavController,
    onRouteChanged: (String?) -> Unit
) {
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    // Keyed on the back stack entry, so the callback runs on first composition and again each time
    // the entry changes; there is nothing to release on dispose.
    DisposableEffect(currentBackStackEntry) {
        // The route is null when the back stack has no entry.
        val currentRoute = currentBackStackEntry?.destination?.route
        onRouteChanged(currentRoute)
        onDispose {}
    }
}

@Composable
internal fun HandleLogout(
    animatedNavController: NavHostController
) {

    val context = LocalContext.current
    val coroutine = rememberCoroutineScope()

    AuthStateEvent.isUnAuthorized().collectAsEffect { active ->
        if (active)
        {
            coroutine.launch {
            }
        }
    }
}
