package com.braratec.secure.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.braratec.secure.vpn.data.persistent.AppDataStore
import com.braratec.secure.vpn.ui.main.MainActivity
import com.braratec.secure.vpn.ui.main.MainViewModel
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.backend.StubBackend

/**
 * The README's start, run by Robolectric as the app's host: the backend stand-in on this machine,
 * the app's base-URL setting pointed at it, then KloxVpnApp and the launcher MainActivity. Prints
 * the texts of the first screen after the splash and saves it as target/start-screen.png where
 * the machine has Robolectric's native graphics (`-Dstart` turns them on there).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = StubBackend().start(0)
        try {
            val app = ApplicationProvider.getApplicationContext<KloxVpnApp>()
            runBlocking { AppDataStore.getInstance(app).updateBaseUrl(backend.baseUrl()) }
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                var viewModel: MainViewModel? = null
                scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
                // Answers arrive on the main looper, whose clock moves only as it is idled.
                val deadline = System.currentTimeMillis() + 60_000
                while (viewModel!!.currentNavRoute.let { it.isEmpty() || it == "splash_screen" } &&
                    System.currentTimeMillis() < deadline) {
                    compose.mainClock.advanceTimeBy(100)
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(20)
                }
                compose.waitForIdle()
                println("Screen: ${viewModel!!.currentNavRoute}")
                val root = compose.onAllNodes(isRoot(), useUnmergedTree = true)[0]
                printTexts(root.fetchSemanticsNode())
                runCatching {
                    val shot = File("target/start-screen.png")
                    scenario.onActivity { activity ->
                        val view = activity.window.decorView
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        view.draw(Canvas(bitmap))
                        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                    println("Screenshot: ${shot.absolutePath}")
                }.onFailure { println("No screenshot (no native graphics here): ${it.message}") }
            }
        } finally {
            backend.stop()
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [$it]") }
        node.children.forEach { printTexts(it) }
    }
}
