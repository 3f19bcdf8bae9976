package app.sbox.kmp.moatv.screen

import androidx.compose.ui.Modifier
import app.sbox.kmp.moatv.browse.PlayerViewModel
import com.sbox.common.json.JsonObject

// The live-TV screens read and write these states in getter and setter form.
fun PlayerViewModel.getCurrentItem(): JsonObject = currentItem
fun PlayerViewModel.getTitle(): String = title
fun PlayerViewModel.setTitle(value: String) { title = value }
fun PlayerViewModel.getFilterText(): String = filterText
fun PlayerViewModel.setFilterText(value: String) { filterText = value }
fun PlayerViewModel.getStatusText(): String = statusText
fun PlayerViewModel.setStatusText(value: String) { statusText = value }
fun PlayerViewModel.getSearchQuery(): String = searchQuery
fun PlayerViewModel.setSearchQuery(value: String) { searchQuery = value }
fun PlayerViewModel.getChannelNames(): List<String> = channelNames
fun PlayerViewModel.getLastUpdateMs(): Long = lastUpdateMs
fun PlayerViewModel.setBuffering(value: Boolean) { buffering = value }
fun PlayerViewModel.setReady(value: Boolean) { ready = value }
fun PlayerViewModel.setMuted(value: Boolean) { muted = value }
fun PlayerViewModel.setFullscreen(value: Boolean) { fullscreen = value }
fun PlayerViewModel.setControlsVisible(value: Boolean) { controlsVisible = value }
val PlayerViewModel.isControlsVisible: Boolean get() = controlsVisible
@JvmName("controlsShown")
fun PlayerViewModel.isControlsVisible(): Boolean = controlsVisible
fun PlayerViewModel.setContentModifier(value: Modifier) { contentModifier = value }
/** Hands the player the stream at [url]; an empty url (a channel its addon resolves) plays nothing. */
fun PlayerViewModel.setDataSource(url: String) {
    if (url.isNotEmpty()) dataSource.send(JsonObject().put("type", "playReady").put("content", JsonObject().put("url", url)))
}
