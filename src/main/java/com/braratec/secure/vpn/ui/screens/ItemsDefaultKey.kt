package com.braratec.secure.vpn.ui.screens

/**
 * Default content type for the server list items: every item gets a null content type.
 */
val ItemsDefaultKey: (Any?) -> Nothing? = { null }
