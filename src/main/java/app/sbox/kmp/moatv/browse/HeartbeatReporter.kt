/*
 * Sends one event of type 0 through ApiClient2.reporter. The event is tagged with the chId and dsn
 * read from ApiClient2.peerPlay and carries two time figures as JSON.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.api.ApiClient2
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Clock

class HeartbeatReporter(
    private val playedTime: Long,
    private val startMillis: Long
) {

    suspend fun run(scope: CoroutineScope) {
        ApiClient2.reporter.reportEvent(
            chId = ApiClient2.peerPlay.get("chId").asString(),
            dsn = ApiClient2.peerPlay.get("dsn").asString(),
            type = 0,
            msg = JsonObject().apply {
                put("hpt", playedTime)
                // Elapsed time since startMillis, taken at send time: a startMillis of 1000 and a
                // clock of 4000 give pt 3000.
                put("pt", Clock.System.now().toEpochMilliseconds() - startMillis)
            }.toJsonString()
        )
    }
}
