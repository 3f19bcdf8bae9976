/*
 * Fetches stream data for one key from the YouTube player service, and a null result becomes an
 * empty JSON object.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.playback.YoutubePlayerService
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ContentUrlFetcher(
    private val key: String,
) {
    suspend fun runSuspend(scope: CoroutineScope): JsonObject = YoutubePlayerService.fetchStreamUrl(key) ?: JsonObject()
}
