/*
 * Reports a type-0 event keyed by peerPlay's chId and dsn, with the JSON fields hpt and pt.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.api.ApiClient2
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Clock

class HeartbeatSender(
    private val playedTime: Long,
    private val startMillis: Long
) {
    suspend fun run(scope: CoroutineScope) {
        ApiClient2.reporter.reportEvent(
            chId = ApiClient2.peerPlay.get("chId").asString(),
            dsn = ApiClient2.peerPlay.get("dsn").asString(),
            type = 0,
            msg = JsonObject().apply {
                // hpt is the playedTime fixed at construction, so every run of one instance sends
                // the same value.
                put("hpt", playedTime)
                put("pt", Clock.System.now().toEpochMilliseconds() - startMillis)
            }.toJsonString()
        )
    }
}
