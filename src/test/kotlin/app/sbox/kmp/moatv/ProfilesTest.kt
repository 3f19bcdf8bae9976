/*
 * Compose UI tests of the profiles screen. openProfiles seeds the gate with a menu and two
 * profiles, one whose time value is a day in the past. It renders App, waits for the activation
 * screen, navigates to "profiles", and returns only once exactly two clickable "no image" cards
 * exist. The tests then click a card by index, and check the shared navController route, the
 * ConfigStore, or the repository's cached "list".
 */
package app.sbox.kmp.moatv

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The profiles route behind the gate: one valid profile and one expired, neither with a logo that loads. */
@OptIn(ExperimentalTestApi::class)
class ProfilesTest {

    private fun ComposeUiTest.openProfiles(): MenuRepository {
        // Seconds, not milliseconds, so EXPIRED1 gets now − 86400, exactly one day earlier.
        val now = System.currentTimeMillis() / 1000
        val repo = BehindGate.enter(BehindGate.menu(),
            BehindGate.profile("VALID1").put("style", JsonObject()),
            BehindGate.profile("EXPIRED1", now - 86400).put("style", JsonObject()))
        setContent { App() }
        // navController is read with !!, so navigating before App has shown its first screen could
        // throw.
        waitUntilShown("Activate this device")
        runOnUiThread { AppViewModel.navController!!.navigate("profiles") }
        waitUntilShown("Test EXPIRED1")
        // Waiting for exactly two card nodes means card(0) and card(1) both exist before any test
        // indexes them.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasClickAction() and hasContentDescription("no image")).fetchSemanticsNodes().size == 2 }
        return repo
    }

    /** A card's logo area (the click target), showing the placeholder where the logo can't load. */
    private fun ComposeUiTest.card(index: Int) = onAllNodes(hasClickAction() and hasContentDescription("no image"))[index]

    @Test
    fun selectingTheValidProfileStoresItAndRunsTheStartupAgain() = appTest {
        openProfiles()
        onNodeWithText("Test VALID1").assertExists()
        onNodeWithText("EXPIRED1").assertExists()
        // The test relies on the first card in node order being VALID1.
        card(0).performClick()
        // Choosing a valid profile sends navigation back to "splash", so the startup steps run
        // again.
        waitUntil(timeoutMillis = 10_000) { AppViewModel.navController?.currentDestination?.route == "splash" }
        waitForIdle()
        // waitForIdle lets the selection's writes settle before the stored lastProfileId is read.
        assertEquals("VALID1", ConfigStore.getInstance()["appConfig"]["lastProfileId"].asString())
    }

    @Test
    fun expiredProfileGetsTheExpiryMessageAndARefusedRemovalKeepsIt() = appTest {
        val repo = openProfiles()
        card(1).performClick()
        waitUntilShown("Expired")
        // The expired profile opens no other screen; only a message appears while the route stays
        // "profiles".
        assertEquals("profiles", AppViewModel.navController?.currentDestination?.route)
        onNodeWithText("OK").performClick()
        onNodeWithContentDescription("Delete").performClick()
        waitUntilShown("Do you want to remove this profile?")
        onNodeWithText("Remove").performClick()
        // The account server's stand-in refuses the removal, so the profile stays.
        waitUntilShown("The profile could not be removed.")
        waitForIdle()
        // The cached list still holds both ids in their first order after the refused removal.
        assertEquals(listOf("VALID1", "EXPIRED1"), repo.cache["list"].value())
        onNodeWithText("Test EXPIRED1").assertExists()
    }

    @Test
    fun addingAProfileSendsTheCodeAndShowsTheRefusal() = appTest {
        val repo = openProfiles()
        onNodeWithContentDescription("Add Profile").performClick()
        waitUntilShown("Add a profile")
        // Submitting the still-empty field brings up the empty-code message.
        onNode(hasSetTextAction()).performImeAction()
        waitUntilShown("Please enter an activation code.")
        // The shared dialog is hidden before the next attempt, so the following wait matches only
        // the new message.
        AppViewModel.messageDialog.setVisible(false)
        onNode(hasSetTextAction()).performTextInput("NEWCODE9")
        onNode(hasSetTextAction()).performImeAction()
        waitUntilShown("The activation code is not valid.")
        // A refused code leaves the cached profile list as it was.
        assertEquals(listOf("VALID1", "EXPIRED1"), repo.cache["list"].value())
    }
}
