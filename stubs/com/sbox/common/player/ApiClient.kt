// Stand-in for the maker's common library (com.sbox.common.player): the command channel of the
// video player. It takes the JSON commands the app sends (playReady, play, pause, stop, seek and
// relseek, getStatus, getPosInfo, setAudio, setSubtitle), keeps the URL, state and position, and
// queues the player's "state" events for the PlayerOverlay that shows it (FeatureFlags learns
// whether the player that sent the last state plays, LoadingIndicator whether it buffers). No
// media is decoded: the stream's HLS playlist is fetched (through HttpClientFactory and its host
// map) to tell "ready" from "error", its length (unknown for a live one) and, from a master
// playlist, its audio and subtitle tracks; the position follows the clock.
package com.sbox.common.player

import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.LoadingIndicator
import com.sbox.common.utils.HttpClientFactory
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.URI

class ApiClient {
    @Volatile
    var url = ""
        private set
    @Volatile
    var state = "idle"
        private set
    @Volatile
    var duration = 0L
        private set

    private var basePos = 0L
    private var startedAt = 0L
    private var session = 0
    private val audioTracks = mutableListOf<JsonObject>()
    private val textTracks = mutableListOf<JsonObject>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val events = Channel<JsonObject>(Channel.UNLIMITED)

    fun send(command: JsonObject) {
        request(command)
    }

    @Synchronized
    fun request(command: JsonObject): JsonObject {
        val value = command["value"].asLong(0L)
        when (command["type"].asString("")) {
            "playReady" -> playReady(command["content"].asObject(JsonObject()), command["lastPos"].asLong(0L))
            "play" -> if (state == "ready" || state == "paused") setPlaying()
            "pause" -> if (state == "playing") {
                basePos = position()
                emit("paused")
            }
            "stop" -> {
                session++
                url = ""
                basePos = 0L
                duration = 0L
                state = "idle"
                if (active === this) {
                    DebugConfig.FeatureFlags.setPlaying(false)
                    LoadingIndicator.isLoading = false
                }
            }
            "seekTo" -> seek(value)
            "seekToOffset" -> seek(position() + value)
            "cmd" -> when (command["name"].asString("")) {
                "seek" -> seek(value)
                "relseek" -> seek(position() + value)
            }
            "getStatus" -> return JsonObject()
                .put("pos", position()).put("duration", duration).put("bufferPos", position())
                .put("ended", state == "ended")
            "getPosInfo" -> return JsonObject()
                .put("pos", position()).put("duration", duration).put("bufferedPos", position())
            "setAudio" -> select(audioTracks, command["index"].asInt(0), "audiotracks")
            "setSubtitle" -> select(textTracks, command["index"].asInt(0), "texttracks")
        }
        return JsonObject()
    }

    /** Stops playback and ends the work still running for this player; it takes no stream after this. */
    fun release() {
        request(JsonObject().put("type", "stop"))
        scope.cancel()
    }

    /** The play position in ms: it runs with the clock while playing, up to a known duration. */
    @Synchronized
    fun position(): Long {
        val pos = if (state == "playing") basePos + System.currentTimeMillis() - startedAt else basePos
        return if (duration > 0) pos.coerceAtMost(duration) else pos
    }

    /** Ends playback once the position reaches a known duration; the overlay calls this as it ticks. */
    @Synchronized
    internal fun checkEnded() {
        if (state == "playing" && duration > 0 && position() >= duration) {
            basePos = duration
            emit("ended")
        }
    }

    private fun playReady(content: JsonObject, lastPos: Long) {
        val id = ++session
        val target = content["url"].asString("")
        url = target
        loadUrl = target
        basePos = lastPos.coerceAtLeast(0L)
        duration = 0L
        audioTracks.clear()
        textTracks.clear()
        emit("buffering")
        scope.launch {
            val master = try {
                fetch(target).lines().map { it.trim() }
            } catch (e: Exception) {
                null
            }
            val variant = master?.indexOfFirst { it.startsWith("#EXT-X-STREAM-INF") } ?: -1
            val media = if (variant < 0) master else try {
                fetch(URI(target).resolve(master!![variant + 1]).toString()).lines().map { it.trim() }
            } catch (e: Exception) {
                null
            }
            synchronized(this@ApiClient) {
                if (id != session) return@launch
                if (media == null) {
                    emit("error")
                    return@launch
                }
                // A playlist that ends is as long as its segments; a live one has no length.
                if (media.contains("#EXT-X-ENDLIST")) duration = (media.filter { it.startsWith("#EXTINF:") }
                    .sumOf { it.removePrefix("#EXTINF:").substringBefore(',').toDoubleOrNull() ?: 0.0 } * 1000).toLong()
                val audio = renditions(master!!, "AUDIO").ifEmpty { listOf("Default") }
                audio.forEachIndexed { i, name -> audioTracks.add(JsonObject().put("name", name).put("isSelected", i == 0)) }
                textTracks.add(JsonObject().put("name", "Off").put("isSelected", true))
                renditions(master, "SUBTITLES").forEach { textTracks.add(JsonObject().put("name", it).put("isSelected", false)) }
                emit("ready")
                emitTracks("audiotracks", audioTracks)
                emitTracks("texttracks", textTracks)
                setPlaying()
            }
        }
    }

    /** The body of [url], which must answer with success. */
    private suspend fun fetch(url: String): String {
        val response = HttpClientFactory.getInstance().defaultClient().get(url)
        if (!response.status.isSuccess()) throw IOException("${response.status} for $url")
        return response.bodyAsText()
    }

    /** The names of a master playlist's renditions of [type] (AUDIO, SUBTITLES). */
    private fun renditions(playlist: List<String>, type: String) = playlist
        .filter { it.startsWith("#EXT-X-MEDIA:") && it.contains("TYPE=$type") }
        .map { it.substringAfter("NAME=\"").substringBefore('"') }

    private fun setPlaying() {
        startedAt = System.currentTimeMillis()
        emit("playing")
    }

    private fun seek(target: Long) {
        basePos = if (duration > 0) target.coerceIn(0L, duration) else target.coerceAtLeast(0L)
        startedAt = System.currentTimeMillis()
        // A playing stream buffers again at the new position, then plays on.
        if (state == "playing") {
            emit("buffering")
            setPlaying()
        }
    }

    private fun select(tracks: MutableList<JsonObject>, index: Int, event: String) {
        tracks.forEachIndexed { i, track -> track.put("isSelected", i == index) }
        emitTracks(event, tracks)
    }

    private fun emit(newState: String) {
        state = newState
        active = this
        DebugConfig.FeatureFlags.setPlaying(newState == "playing")
        LoadingIndicator.isLoading = newState == "buffering"
        events.trySend(JsonObject().put("type", "state").put("value", newState))
    }

    private fun emitTracks(event: String, tracks: List<JsonObject>) {
        events.trySend(JsonObject().put("type", "state").put("value", event).put("list", tracks.toList()))
    }

    companion object {
        /** The URL that a player was last asked to play. */
        var loadUrl = ""

        /** The player that sent the last state: the one whose playing FeatureFlags tells. */
        @Volatile
        private var active: ApiClient? = null
    }
}
