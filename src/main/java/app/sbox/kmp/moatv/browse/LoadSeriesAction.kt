/*
 * Starts playback of a series item: it resets the player view model, saves the current source's
 * position, and records the request as the last search. It then shows loading, resolves the play
 * URL through the request's addon, and hands the result to SendResumePositionAction; both UI steps
 * are launched on the main dispatcher.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadSeriesAction(private val controller: VideoPlayerViewModel, private val request: JsonObject) {
    suspend fun execute(scope: CoroutineScope) {
        controller.reset()
        val id = request["id"].asString("")

        controller.source?.let { source ->
            source.last = id
            controller.lastIndex = source.currentIndex
            controller.lastUrl = source.lastUrl
        }

        MenuRepository.getInstance().lastSearchRequest = VideoPlayerViewModel.sharedParams["series"].asObject(request)

        scope.launch(Dispatchers.Main) {
            ShowLoadingAction(controller).execute(this)
        }

        MenuRepository.getInstance().dispatchReset(request)

        // Falls back to the request itself when the addon yields nothing
        var resumeRequest = request
        val resumeResponse = try {
            // A missing addon fails the !! check and, like any resolve error, yields an empty
            // object.
            MenuRepository.getInstance().getAddons()[request["addonId"].asString()]!!.resolvePlayUrl(request)
        } catch (_: Exception) {
            JsonObject()
        }

        if (!resumeResponse.isEmpty()) resumeRequest = resumeResponse
        scope.launch(Dispatchers.Main) {
            SendResumePositionAction(controller, resumeRequest, request).execute(this)
        }
    }
}
