package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sbox.chat.core.ChatTheme
import com.sbox.common.player.ApiClient
import com.sbox.common.player.ApiProvider
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform

class CastPlayerViewModel : ViewModel() {
    var mediaInfo: JsonObject by mutableStateOf(JsonObject())

    var isPendingReset: Boolean = false

    var loading: Boolean by mutableStateOf(true)
    var hasError: Boolean by mutableStateOf(false)
    var controlsVisible: Boolean by mutableStateOf(true)
    var containerModifier: Modifier by mutableStateOf(Modifier.fillMaxSize())
    val player: ApiClient = ApiProvider.client()

    /**
     * Resolved from Koin when the ViewModel is built and closed in onCleared, so it lives exactly
     * as long as this ViewModel.
     */
    val chatRepository: ChatTheme = KoinPlatform.getKoin().get()

    /**
     * runBlocking holds the constructing thread until ConfigStore.getInstance() returns.
     */
    var settings: JsonObject = runBlocking { ConfigStore.getInstance() }
        private set

    override fun onCleared() {
        super.onCleared()
        chatRepository.close()
    }

    fun playStream(streamPayload: JsonObject) {
        // hasError changes at once, but mediaInfo is set from an IO coroutine, so it may
        // change after playStream returns.
        hasError = false
        viewModelScope.launch(Dispatchers.IO) {
            mediaInfo = streamPayload
            PlayStreamLambda(streamPayload, this@CastPlayerViewModel)(this)
        }
    }

    /**
     * Only "state" events count, and the value is matched ignoring case. Unlisted states leave
     * loading as it was, while "ended" also resets mediaInfo to empty, so that PlaybackLoader
     * plays the item again, and "error" shows the error overlay.
     */
    fun onPlayerEvent(event: JsonObject) {
        val evtType = event.get("type").asString("").lowercase()
        if (evtType != "state") return

        val state = event.get("value").asString("").lowercase()
        when (state) {
            "buffering" -> loading = true
            "playing", "ready" -> loading = false
            "ended" -> {
                loading = false
                mediaInfo = JsonObject()
            }
            "error" -> {
                loading = false
                hasError = true
            }
        }
    }

    /**
     * With no url and no background flag the result is
     * {"screen":"player","isCast":true,"isBackground":false}.
     */
    fun buildPlayerParams(): JsonObject {
        val payload = JsonObject()
        payload.put("screen", "player")
        payload.put("isCast", true)
        payload.put("isBackground", DebugConfig.FeatureFlags.isBackground())
        // playUrl is left out when the current item has no url
        try { payload.put("playUrl", mediaInfo.get("url").asString()) } catch (e: Exception) {}
        return payload
    }

    companion object {
        @JvmStatic
        var sharedParams: JsonObject = JsonObject()
    }
}
