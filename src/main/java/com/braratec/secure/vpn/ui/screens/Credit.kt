package com.braratec.secure.vpn.ui.screens

/**
 * Private to this file: one credits entry with its license text.
 */
private data class Credit(
    val name: String,
    val description: String,
    val license: String,
)
