/*
 * Checks that updating a favourite id toggles it in or out of the stored list, and that a second
 * AppDataStore on the same context reads the result.
 */
package com.braratec.secure.vpn.data.persistent

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDataStoreTest {

    @Test
    fun favouritesToggleAndSurviveANewInstance() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        AppDataStore(context).apply {
            updateFavouriteServerIdList(3)
            updateFavouriteServerIdList(7)
            // The second 3 removes it again, so only 7 is left.
            updateFavouriteServerIdList(3)
        }
        assertEquals(listOf(7), AppDataStore(context).getFavouriteServerIdList())
    }
}
