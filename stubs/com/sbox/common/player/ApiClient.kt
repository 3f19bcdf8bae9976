// Stand-in for the maker's common library (com.sbox.common.player): the command channel of the
// video player. It takes the JSON commands the app sends (playReady, play, pause, stop, seek and
// relseek, getStatus, getPosInfo, setAudio, setSubtitle), keeps the URL, state and position, and
// queues the player's "state" events for the PlayerOverlay that shows it (FeatureFlags learns
// whether it plays). No media is decoded: the stream is opened to tell "ready" from "error", the
// position follows the clock, and the duration comes from the content's "duration_secs" or
// "duration" (minutes), else it is unknown.
package com.sbox.common.player

import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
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
                DebugConfig.FeatureFlags.setPlaying(false)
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
        val seconds = content["duration_secs"].asLong(0L)
        duration = if (seconds > 0) seconds * 1000 else content["duration"].asLong(0L) * 60_000
        audioTracks.clear()
        audioTracks.add(JsonObject().put("name", "Default").put("isSelected", true))
        textTracks.clear()
        textTracks.add(JsonObject().put("name", "Off").put("isSelected", true))
        emit("buffering")
        scope.launch {
            val opened = try {
                URI(target).toURL().openConnection().apply {
                    connectTimeout = 10_000
                    readTimeout = 10_000
                }.getInputStream().use { it.read() }
                true
            } catch (e: Exception) {
                false
            }
            synchronized(this@ApiClient) {
                if (id != session) return@launch
                if (!opened) {
                    emit("error")
                    return@launch
                }
                emit("ready")
                emitTracks("audiotracks", audioTracks)
                emitTracks("texttracks", textTracks)
                setPlaying()
            }
        }
    }

    private fun setPlaying() {
        startedAt = System.currentTimeMillis()
        emit("playing")
    }

    private fun seek(target: Long) {
        basePos = if (duration > 0) target.coerceIn(0L, duration) else target.coerceAtLeast(0L)
        startedAt = System.currentTimeMillis()
    }

    private fun select(tracks: MutableList<JsonObject>, index: Int, event: String) {
        tracks.forEachIndexed { i, track -> track.put("isSelected", i == index) }
        emitTracks(event, tracks)
    }

    private fun emit(newState: String) {
        state = newState
        DebugConfig.FeatureFlags.setPlaying(newState == "playing")
        events.trySend(JsonObject().put("type", "state").put("value", newState))
    }

    private fun emitTracks(event: String, tracks: List<JsonObject>) {
        events.trySend(JsonObject().put("type", "state").put("value", event).put("list", tracks.toList()))
    }

    companion object {
        /** The URL that a player was last asked to play. */
        var loadUrl = ""
    }
}
