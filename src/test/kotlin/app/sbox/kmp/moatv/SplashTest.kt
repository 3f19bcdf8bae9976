/*
 * Compose UI tests of the splash activation screen. Each test installs a MenuRepository, either a
 * new one or through BehindGate.enter(). It then renders App, waits for "Activate this device",
 * and submits a code through the text field's IME action or by setting activationCode on the
 * screen's SplashViewModel. Results are read from the message texts that appear. The appTest and
 * waitUntilShown helpers below are shared with the other UI test classes.
 */
package app.sbox.kmp.moatv

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelProvider
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class SplashTest {

    @Test
    fun typedCodeIsSentAndTheLicenceServersRefusalIsShown() = appTest {
        // The server is started so the typed code actually reaches the licence server and gets its
        // refusal.
        BehindGate.startServer()
        // The repository is kept so the test can check afterwards that no code was stored.
        val repo = MenuRepository().also { MenuRepository.setInstance(it) }
        setContent { App() }
        waitUntilShown("Activate this device")
        onNode(hasSetTextAction()).performTextInput("WRONG-CODE-1")
        onNode(hasSetTextAction()).performImeAction()
        waitUntilShown("Activation failed. Please check the code and try again.")
        assertTrue(repo.buildCodeList().isEmpty(), "a refused code is not kept")
    }

    @Test
    fun emptyCodeIsRefusedBeforeAnyRequest() = appTest {
        // No server is started here; the empty code gets its message from the screen itself.
        MenuRepository.setInstance(MenuRepository())
        setContent { App() }
        waitUntilShown("Activate this device")
        onNode(hasSetTextAction()).performImeAction()
        waitUntilShown("The activation code is not valid.")
    }

    /** Behind the gate the steps still ask the licence server, whose refusal stops them with an error. */
    @Test
    fun startupStepsStopAtTheLicenceServersRefusal() = appTest {
        BehindGate.enter()
        setContent { App() }
        waitUntilShown("Activate this device")
        // Setting the code directly on the UI thread skips the text field and starts the steps
        // with that value.
        runOnUiThread { splashViewModel().activationCode = "checkAuth" }
        waitUntilShown("Something went wrong. Please try again later.")
        // The refusal leaves navigation on "splash".
        assertEquals("splash", AppViewModel.navController?.currentDestination?.route)
    }

    /**
     * Getting it from the splash back-stack entry returns the instance scoped to that entry, the
     * one the screen uses; getBackStackEntry throws if there is no splash entry.
     */
    private fun splashViewModel(): SplashViewModel =
        ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("splash"))[SplashViewModel::class]
}

/** A UI test of the program's window content, with no message dialog left open by an earlier test. */
@OptIn(ExperimentalTestApi::class)
fun appTest(block: suspend ComposeUiTest.() -> Unit) = runComposeUiTest {
    // messageDialog lives in AppViewModel and outlasts a single test, so a dialog left open would
    // hide or match the next test's texts.
    AppViewModel.messageDialog.setVisible(false)
    block()
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitUntilShown(text: String, timeoutMillis: Long = 10_000) = waitUntil(timeoutMillis = timeoutMillis) {
    // An AssertionError from assertExists just means not shown yet. Polling goes on until the
    // timeout, when waitUntil throws.
    try { onNodeWithText(text).assertExists(); true } catch (_: AssertionError) { false }
}
