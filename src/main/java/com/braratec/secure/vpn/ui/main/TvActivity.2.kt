package com.braratec.secure.vpn.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController

import com.braratec.secure.vpn.data.models.AuthStateEvent
import com.braratec.secure.vpn.ui.util.collectAsEffect

import kotlinx.coroutines.launch

@Composable
private fun HandleLogout(animatedNavController : NavHostController) {
    val context = LocalContext.current
    // The scope is cancelled when HandleLogout leaves the composition, so anything launched from
    // it stops too.
    val scope = rememberCoroutineScope()
    // Only a true value from the unauthorized state launches work.
    collectAsEffect(AuthStateEvent.isUnAuthorized()){
        if (it) scope.launch{}
    }
}
