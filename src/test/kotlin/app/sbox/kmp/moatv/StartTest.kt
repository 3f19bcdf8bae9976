package app.sbox.kmp.moatv

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class StartTest {

    @Test
    fun appOpensOnSplashWithTheActivationDialog() = runComposeUiTest {
        setContent { App() }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTextExists("Activate this device") }
        onNodeWithText("Activate this device").assertExists()
    }

    private fun androidx.compose.ui.test.ComposeUiTest.onAllNodesWithTextExists(text: String) =
        try { onNodeWithText(text).assertExists(); true } catch (_: AssertionError) { false }
}
