package app.sbox.kmp.moatv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job 7: search across the addons of the menu, each row filled by its addon's own search. */
@OptIn(ExperimentalTestApi::class)
class SearchTest {

    @Test
    fun typedWordsFillOneRowPerSearchableAddonAndAResultOpens() = appTest {
        openBehindGate("search")
        type("news")
        expect(listOf("Live TV", "Moa News", "Family News"))
        type("desk")
        expect(listOf("Series", "Night Desk"))
        type("zzq")
        expect(listOf())
        type("the")
        expect(listOf("Movies", "The Long Letter", "Plugflix", "The Archive"))
        type("")
        expect(listOf())
        type("archive")
        expect(listOf("Plugflix", "The Archive"))
        clickCard("The Archive")
        waitUntilOn("contentdetails")
        assertEquals("The Archive", PlaybackViewModel.sharedData["name"].asString())
    }

    /** Waits for [titles] below the field; if they don't come, says what is shown instead. */
    private fun ComposeUiTest.expect(titles: List<String>) {
        try { waitUntil(timeoutMillis = 20_000) { shown() == titles } } catch (_: ComposeTimeoutException) { assertEquals(titles, shown()) }
    }

    private fun ComposeUiTest.type(word: String) = onNode(hasSetTextAction()).performTextReplacement(word)

    /** Row titles and card titles below the search field, in order (a card's watch progress aside). */
    private fun ComposeUiTest.shown(): List<String> =
        onAllNodesWithText("", substring = true).fetchSemanticsNodes().flatMap { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }
        }.filter { it != "Search" && it.any(Char::isLetter) }
}
