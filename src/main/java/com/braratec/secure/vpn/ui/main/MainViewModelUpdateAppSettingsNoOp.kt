/*
 * Does nothing when called; its body is empty.
 */
package com.braratec.secure.vpn.ui.main

internal suspend fun MainViewModel.runUpdateAppSettingsNoOp() {
}
