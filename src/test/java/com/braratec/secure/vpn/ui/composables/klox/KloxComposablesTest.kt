/*
 * Renders the Klox text field and bottom navigation on their own and checks what they expose to
 * semantics: password masking, when an error message is composed, and which label the tab callback
 * receives.
 */
package com.braratec.secure.vpn.ui.composables.klox

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KloxComposablesTest {

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun textFieldMasksPasswordsAndShowsTheErrorOnlyWhileInError() {
        compose.setContent {
            Column {
                KloxTextField("secret", {}, label = "Password", isPassword = true, isError = true, errorMessage = "Too short")
                KloxTextField("ann@example.com", {}, label = "E-Mail", errorMessage = "Not shown")
            }
        }
        // Only the first field sets isPassword, so exactly one node carries the Password semantics
        // key.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)).assertCountEquals(1)
        compose.onNodeWithText("ann@example.com").assertExists()
        compose.onNodeWithText("Too short").assertExists()
        // The second field passes an error message without isError, so that message must not be
        // composed at all.
        compose.onAllNodesWithText("Not shown").assertCountEquals(0)
    }

    @Test
    fun bottomNavReportsTheTappedTab() {
        var chosen: String? = null
        compose.setContent { KloxBottomNav(selected = "Home", onSelect = { chosen = it }) }
        // The tab is found by its visible text, and the callback must receive that same label as a
        // String.
        compose.onNodeWithText("Split Tunnel").performClick()
        assertEquals("Split Tunnel", chosen)
    }
}
