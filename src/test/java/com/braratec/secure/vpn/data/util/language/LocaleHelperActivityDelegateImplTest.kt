/*
 * Checks that a locale saved through AppDataStore's shared instance is applied by
 * LocaleHelperActivityDelegateImpl when it wraps a base context, so the returned context lists
 * that language first.
 */
package com.braratec.secure.vpn.data.util.language

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.persistent.AppDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocaleHelperActivityDelegateImplTest {

    @Test
    fun storedBanglaLocaleReachesTheActivityContext() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Stored before attachBaseContext is called; the assertion reads only the context that
        // call returns.
        runBlocking { AppDataStore.getInstance(app).setAppLocale("bn") }
        val context = LocaleHelperActivityDelegateImpl().attachBaseContext(app)
        assertEquals("bn", context.resources.configuration.locales[0].language)
    }
}
