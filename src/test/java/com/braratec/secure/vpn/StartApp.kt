package com.braratec.secure.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start, with Robolectric as the app's host: the backend stand-in on this machine, the
 * app pointed at it, KloxVpnApp and the launcher MainActivity. Prints the texts of the first screen
 * after the splash and saves it as target/start-screen.png where the machine has Robolectric's
 * native graphics (`-Dstart` turns them on there).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AppDriver(compose).use { driver ->
            driver.launch()
            driver.waitFor("the first screen after the splash", 60_000) {
                driver.route.let { it.isNotEmpty() && it != "splash_screen" }
            }
            println("Screen: ${driver.route}")
            driver.texts().forEach { println("  $it") }
            runCatching {
                val shot = File("target/start-screen.png")
                driver.scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: ${shot.absolutePath}")
            }.onFailure { println("No screenshot (no native graphics here): ${it.message}") }
        }
    }
}
