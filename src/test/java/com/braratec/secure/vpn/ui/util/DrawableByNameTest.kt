/*
 * Checks under Robolectric that getDrawableByName returns the drawable named by a country code, so
 * "de" gives R.drawable.de, and that the code "zz" gives R.drawable.aq instead.
 */
package com.braratec.secure.vpn.ui.util

import android.app.Application
import com.braratec.secure.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrawableByNameTest {

    @Test
    fun flagByCountryCodeElseTheAntarcticFlag() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(R.drawable.de, getDrawableByName(context, "de"))
        assertEquals(R.drawable.aq, getDrawableByName(context, "zz"))
    }
}
