package app.sbox.kmp.moatv

import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonArray
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AddonsTest {

    @Test
    fun menuEntriesBecomeAddonsThatListTheirServersContent() = runBlocking {
        val repo = BehindGate.enter()
        assertEquals(setOf("xlive", "xvod", "xseries", "plugflix", "${BehindGate.base}/ccont", "${BehindGate.base}/events", "samsung", "plex", "pluto"),
            repo.getAddons().keys)
        val vod: PageViewModel = repo.getAddons()["xvod"]!!
        val categories = vod.loadRecord("")["genres"].asArray().flatMap { it["collections"].asArray(JsonArray()) }.map { it["name"].asString() }
        assertTrue(categories.containsAll(listOf("Action", "Drama", "Comedy")), categories.toString())
    }
}
