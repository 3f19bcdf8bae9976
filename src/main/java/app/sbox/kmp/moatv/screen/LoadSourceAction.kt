/*
 * Works out which item to play and starts loading it. A "vod" request copies its object into
 * viewModel.params, while a "playlist" request stores the JSON array as viewModel.source and plays
 * its first object. Watching analytics are then sent. Only when resumeAfterLoad is set is the
 * title shown and loadSource called.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.ui.MediaTitleHolder

// Without params, they are taken from the pending request; if reading it fails,
// nothing is reported or loaded.
class LoadSourceAction(
    private val viewModel: VideoPlayerViewModel,
) {
    suspend operator fun invoke() {
        if (viewModel.params.isEmpty()) {
            try {
                val rawJson = VideoPlayerViewModel.sharedParams
                // The type is lowercased so that "VOD" or "PlayList" still match; any other type
                // leaves params empty, so only analytics follow.
                val type = rawJson.get("type").asString("").lowercase()

                if (type == "vod") {
                    try {
                        viewModel.resumeAfterLoad = true
                        viewModel.params = rawJson.get("vod").asObject()
                    } catch (e: Exception) {
                    }
                } else if (type == "playList".lowercase()) {
                    try {
                        val list = rawJson.get("list")
                        val value = list.value()
                        // A "list" value that is not an array is skipped, leaving params empty and
                        // resumeAfterLoad as it was.
                        if (value is JsonArray) {
                            viewModel.source = value
                            viewModel.resumeAfterLoad = true
                            viewModel.params = viewModel.source!!.firstObject()
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                return
            }
        }

        MenuRepository.getInstance()
            .sendWatching(viewModel.buildAnalyticsParams())

        if (viewModel.resumeAfterLoad) {
            MediaTitleHolder.reset()
            MediaTitleHolder.showTitle(
                try {
                    // The title prefers a non-blank "name", falls back to "title", and becomes
                    // empty if either lookup throws.
                    viewModel.params.get("name")
                        .asString("")
                        .takeIf { it.isNotBlank() } ?: viewModel.params.get("title").asString("")
                } catch (e: Exception) {
                    ""
                },
            )
            // The flag is cleared before loading, so a later call only sends analytics unless
            // something sets the flag again.
            viewModel.resumeAfterLoad = false
            viewModel.loadSource(viewModel.params)
        }
    }
}
