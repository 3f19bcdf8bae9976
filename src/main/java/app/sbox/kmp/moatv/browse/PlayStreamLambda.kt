package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PlayStreamLambda(
    private val stream: JsonObject,
    private val viewModel: CastPlayerViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The loading flag is only changed on Main, around the repository work done on the
        // caller's context.
        withContext(Dispatchers.Main) { viewModel.loading = true }
        MenuRepository.getInstance().sendPlayEvent(stream)
        var result: JsonObject
        // A missing addonId, an unknown addon or a non-object result all yield an empty object,
        // which then falls back to stream.
        result = try {
            val addon = MenuRepository.getInstance()
                .getAddons()[stream.get("addonId").asString()]!! as PageViewModel
            addon.resolvePlayUrl(stream) as JsonObject
        } catch (e: Exception) { JsonObject() }
        // An empty answer falls back to the original stream
        if (result.isEmpty()) result = stream
        withContext(Dispatchers.Main) {
            viewModel.loading = false
            val playMsg = JsonObject()
            playMsg.put("type", "playReady")
            playMsg.put("content", result)
            viewModel.player.send(playMsg)
        }
    }
}
