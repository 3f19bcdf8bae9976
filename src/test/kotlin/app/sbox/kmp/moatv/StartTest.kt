/*
 * Two Compose UI tests: one starts the whole App() and polls for up to ten seconds until the
 * "Activate this device" text appears, and the other renders MoaTVTheme, captures
 * MaterialTheme.colors from inside its content and checks the primary color against
 * AppColors.textWhiteMuted.
 */
package app.sbox.kmp.moatv

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import app.sbox.kmp.moatv.theme.AppColors
import app.sbox.kmp.moatv.theme.MoaTVTheme
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class StartTest {

    @Test
    fun appOpensOnSplashWithTheActivationDialog() = runComposeUiTest {
        setContent { App() }
        // waitUntil needs a Boolean, so the helper below turns the AssertionError of assertExists
        // into false, and the loop keeps polling while start-up has not yet drawn the dialog.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTextExists("Activate this device") }
        onNodeWithText("Activate this device").assertExists()
    }

    @Test
    fun themeAppliesItsDarkPalette() = runComposeUiTest {
        var colors: Colors? = null
        setContent { MoaTVTheme { colors = MaterialTheme.colors } }
        // colors is only written during composition, so the test waits for idle first; reading it
        // earlier could still give null.
        waitForIdle()
        assertEquals(AppColors.textWhiteMuted, colors?.primary)
    }

    private fun androidx.compose.ui.test.ComposeUiTest.onAllNodesWithTextExists(text: String) =
        try { onNodeWithText(text).assertExists(); true } catch (_: AssertionError) { false }
}
