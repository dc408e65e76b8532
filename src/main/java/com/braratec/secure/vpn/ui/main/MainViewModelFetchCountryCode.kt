/*
 * Sets countryCodeNow from the device lookup and leaves it unchanged when the lookup returns null.
 */
package com.braratec.secure.vpn.ui.main

import android.content.Context
import com.braratec.secure.vpn.ui.util.DeviceCountryCode

suspend fun MainViewModel.countryCodeLookup(context: Context){
    DeviceCountryCode.getCountryCode(context)?.let {
        countryCodeNow = it
    }
}
