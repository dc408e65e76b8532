/*
 * Defines the app's single top-level navigation graph, named "root", which holds every screen
 * destination in one flat list and opens on the splash destination. It declares no nested graphs,
 * so nestedNavGraphs stays at its empty default.
 */
package com.braratec.secure.vpn.ui.screens

import com.braratec.secure.vpn.ui.screens.destinations.AboutUsScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ForgotPassScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.NotificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.OtpVerificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PaymentSuccessScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ProfileScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.PurchasePageScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.QuickAccessScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ResetPasswordScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.ServerListScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SettingsScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignInScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SignUpScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SpeedTestScreenWebViewDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplashScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplitTunnelScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.WebViewScreenDestination

/**
 * As a Kotlin object, NavGraphs is created on first access, and root is built from the destination
 * objects at that moment.
 */
object NavGraphs {

 /**
  * SplashScreenDestination is both the startRoute and an entry in the list, so the start route can
  * be found in destinationsByRoute. The order of the list does not change lookups, because routes
  * are keyed by value. It matters only if two entries share a route, in which case the later one
  * replaces the earlier one.
  */
 val root = NavGraph(
  route = "root",
  startRoute = SplashScreenDestination,
  destinations = listOf(
   PurchasePageScreenDestination,
   PaymentSuccessScreenDestination,
   SplitTunnelScreenDestination,
   NotificationScreenDestination,
   SignUpScreenDestination,
   SettingsScreenDestination,
   AboutUsScreenDestination,
   DashboardScreenDestination,
   SpeedTestScreenWebViewDestination,
   OtpVerificationScreenDestination,
   SplashScreenDestination,
   ResetPasswordScreenDestination,
   ServerListScreenDestination,
   QuickAccessScreenDestination,
   ForgotPassScreenDestination,
   SignInScreenDestination,
   WebViewScreenDestination,
   ProfileScreenDestination



  )
 )
}
