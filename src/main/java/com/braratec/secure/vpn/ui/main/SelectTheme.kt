/*
 * Saves the chosen theme's enum name, or clears the saved theme when null is passed.
 */
package com.braratec.secure.vpn.ui.main

import com.braratec.secure.vpn.ui.theme.KloxTheme

suspend fun selectTheme(
    theme: KloxTheme?,
    model: MainViewModel
) {
    if (theme == null) {
        model.dataStore.clearKloxTheme()
    } else {
        model.dataStore.setKloxTheme(theme.name)
    }
}
