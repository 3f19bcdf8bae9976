/*
 * Tests a repository entered through BehindGate against the in-process StandinServer. The first
 * test checks that its menu becomes addons whose content can be browsed down to a play URL. The
 * second checks that account calls the server refuses report errors and leave the active profile
 * and its addons unchanged.
 */
package app.sbox.kmp.moatv

import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AddonsTest {

    @Test
    fun menuEntriesBecomeAddonsThatListTheirServersContent() = runBlocking {
        val repo = BehindGate.enter()
        // Two ids are URLs built from BehindGate.base, so they depend on the host and port that
        // the settings file gives for this run.
        assertEquals(setOf("xlive", "xvod", "xseries", "plugflix", "${BehindGate.base}/ccont", "${BehindGate.base}/events", "samsung", "plex", "pluto"),
            repo.getAddons().keys)
        val vod: PageViewModel = repo.getAddons()["xvod"]!!
        val genres = vod.loadRecord("")["genres"].asArray()
        val categories = genres.flatMap { it["collections"].asArray(JsonArray()) }.map { it["name"].asString() }
        assertTrue(categories.containsAll(listOf("Action", "Drama", "Comedy")), categories.toString())
        val action = genres.map { it.asObject() }.first { it["name"].asString() == "Action" }
        // The next line casts each list item to JsonObject, so a list of any other shape fails the
        // test with ClassCastException.
        val movies = vod.fetchRecord(action["url"].asString())["list"].value() as List<*>
        val movie = movies.map { it as JsonObject }.first { it["name"].asString() == "Harbor Run" }
        assertEquals("${BehindGate.base}/movie/demo/demo123/201.mp4", vod.resolvePlayUrl(movie)["url"].asString())
    }

    @Test
    fun accountCallsFailCleanlyWhenTheAccountServerRefuses() = runBlocking {
        val repo = BehindGate.enter()
        // The map is copied before the refused calls so that the final check can compare by
        // identity: each addon must be the same instance afterwards, not a rebuilt one.
        val addons = HashMap(repo.getAddons())
        // The server read the encrypted request body with its keys: the refusal names the code sent.
        val activation = repo.activateCode("ABC123")
        assertEquals(false, activation["result"].value())
        assertEquals(403, activation["errCode"].asInt())
        assertTrue(activation["errMsg"].asString().contains("ABC123"), activation.toJsonString())
        assertNull(repo.materialize(BehindGate.CODE))
        assertTrue(repo.refreshMenu(BehindGate.CODE).has("errCode"))
        assertTrue(repo.recoverProfiles().has("errCode"))
        assertTrue(repo.fetchOassUrl("PREPAY1")["result"].asInt() != 0)
        // The profile and its addons stay as they were.
        assertEquals(BehindGate.CODE, repo.currentCode)
        assertTrue(repo.isActive())
        addons.forEach { (id, addon) -> assertSame(addon, repo.getAddons()[id]) }
        // The refused code must not join the profile code list.
        assertFalse(repo.buildCodeList().any { it["code"].asString() == "ABC123" })
    }
}
