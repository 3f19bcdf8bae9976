/*
 * Holds the Compose-observable state behind the live player screen. Player state events passed to
 * onPlayerState toggle loading, and on ready or playing they start a background job built from the
 * startMs and hpt values in ApiClient2.peerPlay. The channel group and filtered channel lists come
 * from ChannelDataManager data through loadChannelNames and findChannelIndex. playItem switches
 * currentItem, possibly only after an unlock callback. Paging and playback work runs in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sbox.kmp.moatv.api.ApiClient2
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.pager.ChannelPager
import app.sbox.kmp.moatv.screen.LoadChannelTask
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.player.ApiClient
import com.sbox.common.player.ApiProvider
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.time.Clock

class PlayerViewModel : ViewModel() {
    val repository = ChannelPager()

    // Player interaction flags
    var buffering = false
    var ready = false
    var muted = false
    var currentItem by mutableStateOf(JsonObject())
    var currentChannel by mutableStateOf(JsonObject())

    // Channel list & search
    var channelNames = mutableStateListOf<String>()
        private set
    var filteredChannels = mutableStateListOf<String>()
        private set
    var searchQuery by mutableStateOf("")
    var pendingItems = mutableStateListOf<Any>()
        private set

    // Scroll state containers
    val channelListState by mutableStateOf(LazyListState())
    val categoryListState by mutableStateOf(LazyListState())
    private val epgListState by mutableStateOf(LazyListState())
    var scrollState by mutableStateOf(LazyListState())

    private val volume by mutableStateOf(0f)
    var filterText by mutableStateOf("")
    var title by mutableStateOf("")
    var statusText by mutableStateOf("")
    var controlsVisible by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var fullscreen by mutableStateOf(false)
    var lastUpdateMs by mutableStateOf(Clock.System.now().toEpochMilliseconds())
    var contentModifier by mutableStateOf(Modifier.fillMaxSize())

    // Infrastructure
    val dataSource: ApiClient = ApiProvider.client()
    /**
     * runBlocking makes construction wait on the constructing thread until
     * PlatformStorage.loadSettings returns.
     */
    val settings: JsonObject = runBlocking {
        PlatformStorage.loadSettings()
    }

    companion object {
        /**
         * A companion property, so every PlayerViewModel instance shares one value.
         */
        var lastSelected: JsonObject = JsonObject()
    }

    // ---- Player interaction ----

    fun onPlayerState(arg: JsonObject) {
        // The type and value strings are lowercased before matching, so "STATE"/"Ready" match too;
        // other types and values leave state unchanged.
        when (arg.get("type").asString("").lowercase()) {
            "state" -> when (arg.get("value").asString("").lowercase()) {
                "buffering" -> {
                    Napier.d("#### buffering ####", null, "@player")
                    loading = true
                }

                "ready" -> {
                    Napier.d("#### ready ####", null, "@player")
                    loading = false
                    try {
                        // startMs is removed right after being read, so a later ready or playing
                        // event does not reuse the same value; any exception here is swallowed,
                        // and loading has already been cleared.
                        val startMs = ApiClient2.peerPlay.get("startMs").asLong()
                        ApiClient2.peerPlay.remove("startMs")
                        val hpt = ApiClient2.peerPlay.get("hpt").asLong(0L)
                        viewModelScope.launch(Dispatchers.IO) {
                            HeartbeatReporter(hpt, startMs).run(this)
                        }
                    } catch (_: Exception) {
                    }
                }

                "playing" -> {
                    Napier.d("#### playing ####", null, "@player")
                    loading = false
                    try {
                        val startMs = ApiClient2.peerPlay.get("startMs").asLong()
                        ApiClient2.peerPlay.remove("startMs")
                        val hpt = ApiClient2.peerPlay.get("hpt").asLong(0L)
                        viewModelScope.launch(Dispatchers.IO) {
                            HeartbeatSender(hpt, startMs).run(this)
                        }
                    } catch (_: Exception) {
                    }
                }

                "ended", "error" -> {
                    Napier.d("#### ended ####", null, "@player")
                    loading = false
                    // Resetting currentItem to an empty object means the next playItem with any
                    // real item is not treated as the same item.
                    currentItem = JsonObject()
                }
            }
        }
    }

    fun loadChannelNames() {
        channelNames.clear()
        // Group keys "*hist" and "*fav" are skipped; all other keys are added in grpOrder order.
        ChannelDataManager.getInstance().grpOrder.forEach {
            try {
                if (it != "*hist" && it != "*fav") channelNames.add(it)
            } catch (_: Exception) {
            }
        }
    }

    fun startChannelPaging(target: JsonObject) {
        // viewModelScope runs this on the main dispatcher, unlike startPlayback, which uses IO.
        viewModelScope.launch {
            PagingBinder(target, this@PlayerViewModel).run(this)
        }
    }

    fun findChannelIndex(groupId: String): Int {
        var position = 0
        // Cleared first, so the list only holds results of this call; if the group lookup fails,
        // it stays empty and 0 is returned.
        filteredChannels.clear()
        val group = try {
            val cache = ChannelDataManager.getInstance().grpData
            val data = cache[groupId]!! as JsonObject
            // A group holds either an "array" of objects, from which the id fields are collected,
            // or a plain "list" of ids.
            if (data.has("array")) {
                val ids = ArrayList<String>()
                (data.get("array").value() as? List<*> ?: SnapshotStateList<Any>()).forEachIndexed { _, entry ->
                    val item = entry as JsonObject
                    try {
                        ids.add(item.get("id").asString())
                    } catch (_: Exception) {
                    }
                }
                ids
            } else {
                val list = data.get("list")
                list.value() as? ArrayList<String> ?: ArrayList()
            }
        } catch (_: Exception) {
            ArrayList<String>()
        }

        if (filterText.isEmpty()) {
            try {
                // Example: group [a, b, c] with current item b gives 1; a current item missing
                // from the group gives -1, which is clamped to 0.
                position = group.indexOf(currentItem.get("id").asString(""))
                if (position < 0) position = 0
                filteredChannels.addAll(group)
            } catch (_: Exception) {
            }
        } else {
            try {
                val focus = currentItem.get("id").asString("")
                val lookup = ChannelDataManager.getInstance().chData
                // The match on the channel name is a case-insensitive substring match. Example:
                // filter "news", names a="News 1", b="Sport", c="news 2", current c gives filtered
                // [a, c] and position 1.
                group.forEachIndexed { i, channelId ->
                    try {
                        val item = lookup[channelId]!! as JsonObject
                        val match = item.get("name").asString().indexOf(filterText, 0, true)
                        if (match != -1) {
                            // The position in the filtered list, which is the one shown and scrolled.
                            if (item.get("id").asString() == focus) position = filteredChannels.size
                            filteredChannels.add(channelId)
                        }
                    } catch (_: Exception) {
                    }
                }
            } catch (_: Exception) {
            }
        }
        return position
    }

    fun startPlayback(item: JsonObject) {
        // Fullscreen is reset before the IO job starts, so the UI leaves fullscreen even if the
        // job fails.
        fullscreen = false
        viewModelScope.launch(Dispatchers.IO) {
            PeerStreamJob(item, this@PlayerViewModel).invokeOn(this)
        }
    }

    fun buildPlaybackParams(): JsonObject {
        val config = JsonObject()
        config.put("screen", "player")
        config.put("isLive", true)
        config.put("isBackground", DebugConfig.FeatureFlags.isBackground())
        try {
            // If either read throws, the missing keys are left out, but the config is still
            // returned with screen, isLive and isBackground.
            config.put("playUrl", currentItem.get("url").asString())
            config.put("chName", currentItem.get("name").asString())
        } catch (_: Exception) {
        }
        return config
    }

    fun playItem(item: JsonObject) {
        // Choosing the item already playing only hides the controls and does not restart playback.
        if (item == currentItem) {
            controlsVisible = false
            return
        }
        // For protected items, the switch happens only inside the callback passed to
        // requestUnlock.
        if (MenuRepository.getInstance().isProtected(item)) MenuRepository.getInstance().requestUnlock {
            // buffering is set before currentItem in both branches; if the unlock callback never
            // runs, neither changes.
            buffering = true
            currentItem = item
        } else {
            buffering = true
            currentItem = item
        }
    }

    /** Stops the player; the live screen calls this when it is left or sent to the background. */
    fun release() {
        dataSource.send(JsonObject().apply { put("type", "stop") })
    }

    /**
     * Plays the channel just picked through LoadChannelTask, which resolves its stream before
     * handing it to the player. An item without a url (none picked, or cleared after an error)
     * plays nothing.
     */
    suspend fun playFrom(url: String) {
        if (url.isNotEmpty()) LoadChannelTask(this).runLoadChannel()
    }
}
