/*
 * Collects event records in a ProviderRegistry buffer and uploads them in batches through the
 * "goblin" API client. startSync runs a repeating IO coroutine that drains the buffer each
 * interval, reportEvent adds records, and stop cancels the loop then flushes what remains. The
 * buffer is shared by callers and the loop.
 */
package app.sbox.kmp.moatv.api

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.json.ProviderRegistry
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ReportViewModel : ViewModel() {
    private var job: Job? = null
    private var buffer = ProviderRegistry()
    fun getBuffer(): ProviderRegistry = buffer

    fun startSync(intervalMinutes: Int) {
        // Cancels any earlier loop so repeated calls leave one sync job.
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                syncProviders()
                // Converts minutes to milliseconds, e.g. 5 gives 300000; the first sync runs
                // before any delay.
                delay(intervalMinutes.toLong() * 60 * 1000)
            }
        }
    }

    fun stop() {
        job?.cancel()
        // Blocks the calling thread until the flush completes.
        runBlocking {
            buffer.flush() // Flush remaining items on stop
        }
    }

    fun isRunning(): Boolean = job?.isActive == true

    private suspend fun syncProviders() {
        // Any exception ends this pass quietly; the loop retries next interval.
        try {
            val apiClient = MenuRepository.getInstance().apiClients["goblin"]!! as ApiClient2
            val mainConfig = ApiClient2.mainConfig["main"].asObject()

            // When disabled, records stay buffered rather than being drained.
            if (buffer.isEmpty() || mainConfig.isDisabled()) return

            val logsArray = JsonArray()
            buffer.drain().forEach { logsArray.add(it) }
            apiClient.uploadLogs(mainConfig, logsArray, mainConfig.get("providerId").asString(""))
        } catch (e: Exception) {}
    }

    suspend fun reportEvent(chId: String, dsn: String, type: Int, msg: String = "") {
        val logObj = JsonObject().apply {
            put("ch_id", chId); put("dsn", dsn); put("type", type)
            put("time", Clock.System.now().toEpochMilliseconds())
            // A blank message leaves the "msg" key out.
            if (msg.isNotBlank()) put("msg", msg)
        }
        buffer.add(logObj)
    }
}

/** True when the goblin config turns the peer service off ("disabled"). */
private fun JsonObject.isDisabled(): Boolean = get("disabled").asBoolean(false)
