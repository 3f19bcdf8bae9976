/*
 * Holds the browse screen's state and turns a tapped item into a details screen, a reminder
 * toggle, a team picker or a player. Most fields are Compose snapshot state, so composables that
 * read them recompose when they change. Data reaches the next screen through static fields that
 * are set just before navigate is called. openItem works through its cases in order: addon-valid
 * items, then folders, then live events, then plain playback. Page loading is handed to PageLoader
 * on the main dispatcher and to PagingCacher on the IO dispatcher, and each gets this view model.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.CastPlayerRoute
import app.sbox.kmp.moatv.navigation.ContentDetailsRoute
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import app.sbox.kmp.moatv.pager.ProgramPager
import app.sbox.kmp.moatv.model.BooleanState
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.alarm.DataMapper
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContentBrowseViewModel : ViewModel() {
    companion object {
        /**
         * Lives in the companion, so every instance shares one value; it is a plain field, so
         * changing it does not cause recomposition.
         */
        private var sharedItem: JsonObject = JsonObject()

        fun getSharedItem(): JsonObject = sharedItem
        fun setSharedItem(item: JsonObject) { sharedItem = item }
    }

    private val sessionStore = ProgramPager()

    private val currentItem = mutableStateOf(JsonObject())
    fun getCurrentItem(): JsonObject = currentItem.value
    fun setCurrentItem(item: JsonObject) { currentItem.value = item }

    private val items = mutableStateListOf<JsonObject>()
    fun getItems(): SnapshotStateList<JsonObject> = items

    private val detailItem = mutableStateOf(JsonObject())
    fun getDetailItem(): JsonObject = detailItem.value
    fun setDetailItem(item: JsonObject) { detailItem.value = item }

    private val detailItems = mutableStateListOf<JsonObject>()
    fun getDetailItems(): SnapshotStateList<JsonObject> = detailItems

    private val playingItem = mutableStateOf(JsonObject())
    fun getPlayingItem(): JsonObject = playingItem.value
    fun setPlayingItem(item: JsonObject) { playingItem.value = item }

    /**
     * The row and grid lists are plain references to lists created elsewhere, and passing null
     * clears them; setting them does not cause recomposition.
     */
    private var rowItems: SnapshotStateList<JsonObject>? = null
    fun setRowItems(items: SnapshotStateList<JsonObject>?) { rowItems = items }

    private var gridItems: SnapshotStateList<JsonObject>? = null
    fun setGridItems(items: SnapshotStateList<JsonObject>?) { gridItems = items }

    /**
     * Scroll states are kept here so a screen can pick up the last position while this view model
     * lives.
     */
    private val rowListState = mutableStateOf(LazyListState(0, 0))
    fun getRowListState(): LazyListState = rowListState.value
    fun setRowListState(state: LazyListState) { rowListState.value = state }

    private val gridListState = mutableStateOf(LazyGridState(0, 0))
    fun getGridListState(): LazyGridState = gridListState.value
    fun setGridListState(state: LazyGridState) { gridListState.value = state }

    /**
     * Both flags start true and are plain fields, unlike menuOpen, so changing them does not
     * recompose.
     */
    private var collapsed = true
    fun isCollapsed(): Boolean = collapsed
    fun setCollapsed(collapsed: Boolean) { this.collapsed = collapsed }

    private var expanded = true
    fun isExpanded(): Boolean = expanded
    fun setExpanded(expanded: Boolean) { this.expanded = expanded }

    private val menuOpen = mutableStateOf(false)
    fun isMenuOpen(): Boolean = menuOpen.value
    fun setMenuOpen(open: Boolean) { menuOpen.value = open }

    private val layoutMode = mutableStateOf(ContentLayoutMode.NONE)
    fun getLayoutMode(): ContentLayoutMode = layoutMode.value
    fun setLayoutMode(mode: ContentLayoutMode) { layoutMode.value = mode }

    fun launchOnMain(item: JsonObject) {
        // The coroutine belongs to viewModelScope and is cancelled when the view model is cleared;
        // the loader gets this scope to launch its own work.
        viewModelScope.launch(Dispatchers.Main) {
            PageLoader(item, this@ContentBrowseViewModel).runSuspend(this)
        }
    }

    fun launchOnIo(item: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) {
            PagingCacher(item, this@ContentBrowseViewModel).runSuspend(this)
        }
    }

    fun openItem(controller: NavHostController, item: JsonObject) {
        // A missing addonId, an unknown addon (which makes the !! throw) or a failing isValid call
        // is caught and leaves this false, so the item falls through to the type checks.
        var isValidItem = false
        try {
            val addonId = item.get("addonId").asString()
            val addon = MenuRepository.getInstance().getAddons()[addonId]
            isValidItem = addon!!.isValid(item)
        } catch (_: Exception) {}

        if (isValidItem) {
            // Set before navigating so the details screen can read it when it opens.
            PlaybackViewModel.sharedData = item
            controller.navigate(ContentDetailsRoute.route) {
                launchSingleTop = true
            }
            return
        }

        val type = item.get("type").asString("").lowercase()
        // The type is lowercased first, so "Folder" or "gpFolder" still match here.
        val isFolder = type == "folder" || type == "gpFolder".lowercase()
        if (isFolder) return

        val isLive = type == "evtsub" || type == "event"
        if (isLive) {
            // A missing or non-numeric start time reads as 0, meaning unscheduled.
            val startUtcMs = item.get("startUtcMs").asString("0").toLongOrNull() ?: 0L
            val nowMs = Clock.System.now().toEpochMilliseconds()

            var showReminder = false
            // Reminder handling needs all three: reminders enabled, a known start time, and a
            // start in the future, for example start 2000 and now 1500.
            if (DataMapper.getInstance().isEnabled() && startUtcMs != 0L && nowMs < startUtcMs) {

                // A second tap on an event with an alarm already set cancels that alarm and
                // returns without playing.
                if (DataMapper.getInstance().hasAlarm(item)) {
                    DataMapper.getInstance().cancelAlarm(item)
                    val alarmData = try {
                        // The flag is stored on the item itself; if it is missing or of another
                        // type, the cast fails and a new BooleanState is stored in its place.
                        item.get("alramData").value() as BooleanState
                    } catch (_: Exception) {
                        BooleanState().also { item.set("alramData", it) }
                    }
                    // hasAlarm is asked again so the flag shows the state after the cancel, not
                    // what was assumed.
                    alarmData.setEnabled(DataMapper.getInstance().hasAlarm(item))
                    return
                } else {
                    showReminder = true
                }
            }

            val urls = item.get("urls").asArray(JsonArray())
            // With more than one URL the user picks a team, and the rest of the flow runs in
            // openSelectedUrl with the showReminder, start and now values captured here.
            if (urls.size() > 1) {
                val names = mutableListOf<JsonObject>()
                for (u in urls) names.add(u.asObject())
                AppViewModel.itemPicker.show(
                    "Teams",
                    names
                ) { index -> openSelectedUrl(item, urls, showReminder, startUtcMs, nowMs, controller, index) }
                return
            } else if (urls.size() == 1) {
                // A single entry is copied into "url"; with no entries, whatever "url" the item
                // already has is kept.
                item.put("url", urls.get(0).get("url").asString())
            }

            if (showReminder) {
                DataMapper.getInstance().scheduleAlarm(item)
                val alarmData = try {
                    item.get("alramData").value() as BooleanState
                } catch (_: Exception) {
                    BooleanState().also { item.set("alramData", it) }
                }
                alarmData.setEnabled(DataMapper.getInstance().hasAlarm(item))
                return
            }
            // This is reached for a future event only when reminders are disabled, and in that
            // case nothing happens.
            if (startUtcMs != 0L && nowMs < startUtcMs) return
        }

        // The player receives {"type":"vod","vod": item} rather than the bare item.
        val routeItem = JsonObject()
        routeItem.put("type", "vod")
        routeItem.put("vod", item)

        val liveChatId = item.get("liveChatId").asString("")
        // A non-empty liveChatId sends the item to the cast player; otherwise it goes to the video
        // player.
        if (liveChatId.length > 0) {
            CastPlayerViewModel.sharedParams = routeItem
            controller.navigate(CastPlayerRoute.route) {
                launchSingleTop = true
            }
        } else {
            VideoPlayerViewModel.sharedParams = routeItem
            controller.navigate(VideoPlayerRoute.route) {
                launchSingleTop = true
            }
        }
    }

    private fun openSelectedUrl(
        item: JsonObject,
        urls: JsonArray,
        showReminder: Boolean,
        startUtcMs: Long,
        nowMs: Long,
        controller: NavHostController,
        index: Int
    ) {
        // The picker is hidden first, so it closes even if the lookup below throws.
        AppViewModel.itemPicker.setVisible(false)
        try {
            // A bad index or a missing "url" throws, and the outer catch drops the choice
            // silently.
            item.put("url", urls.get(index).get("url").asString())

            if (showReminder) {
                DataMapper.getInstance().scheduleAlarm(item)
                val alarmData = try {
                    item.get("alramData").value() as BooleanState
                } catch (_: Exception) {
                    BooleanState().also { item.set("alramData", it) }
                }
                alarmData.setEnabled(DataMapper.getInstance().hasAlarm(item))
                return
            }
            // nowMs is the time of the original tap, not of the choice, so an event that started
            // while the picker was open is still treated as future.
            if (startUtcMs != 0L && nowMs < startUtcMs) return

            val routeItem = JsonObject()
            routeItem.put("type", "vod")
            routeItem.put("vod", item)

            val liveChatId = item.get("liveChatId").asString("")
            if (liveChatId.length > 0) {
                CastPlayerViewModel.sharedParams = routeItem
                controller.navigate(CastPlayerRoute.route) {
                    launchSingleTop = true
                }
            } else {
                VideoPlayerViewModel.sharedParams = routeItem
                controller.navigate(VideoPlayerRoute.route) {
                    launchSingleTop = true
                }
            }
        } catch (_: Exception) {}
    }

    fun getSessionStore(): ProgramPager = sessionStore
}
