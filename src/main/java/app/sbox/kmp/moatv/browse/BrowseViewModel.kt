/*
 * BrowseViewModel holds the browse screen's Compose-observable state and decides which screen a
 * selected item opens. The state covers the current, focused and pending items, the item lists,
 * scroll states, busy flag and layout mode. navigateToItem checks the item in this order: an
 * addon-validated item opens content details, a folder opens the sub-browser, an event may toggle
 * a reminder or ask which stream to use, and anything left over opens a player. Each destination
 * gets its data through a static field on another view model, and that field is set before
 * navigate is called. Loading work runs as coroutine blocks in viewModelScope, on either the main
 * or the IO dispatcher.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.pager.ProgramPager
import app.sbox.kmp.moatv.model.BooleanState
import app.sbox.kmp.moatv.navigation.CastPlayerRoute
import app.sbox.kmp.moatv.navigation.ContentDetailsRoute
import app.sbox.kmp.moatv.navigation.SubBrowserRoute
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import com.sbox.common.alarm.DataMapper
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowseViewModel : ViewModel() {
    val repository = ProgramPager()
    /**
     * buildScreenInfo reads this item's "name" as the current menu.
     */
    var currentItem by mutableStateOf(JsonObject())
    /**
     * Because of the private setter, callers cannot replace the list itself, but they can still
     * change its contents.
     */
    var items = mutableStateListOf<JsonObject>()
        private set
    var focusedItem by mutableStateOf(JsonObject())
    var focusedItems = mutableStateListOf<JsonObject>()
        private set
    var pendingItem by mutableStateOf(JsonObject())
    var isBusy by mutableStateOf(false)
    /**
     * These are plain nullable fields, so Compose does not see when a new list is assigned here,
     * only changes made inside an observed list.
     */
    var rowStates: SnapshotStateList<Any>? = null
    var gridStates: SnapshotStateList<Any>? = null
    /**
     * The scroll state sits inside mutableStateOf, so assigning a fresh LazyListState recomposes
     * readers and resets the scroll position.
     */
    var listState by mutableStateOf(LazyListState())
    var gridState by mutableStateOf(LazyGridState())
    /**
     * These flags are plain vars, so changing them does not trigger recomposition.
     */
    var isFirstLoad = true
    var isLoaded = true
    var isVisible by mutableStateOf(false)
    var layout by mutableStateOf(LayoutMode.NONE)
    var searchQuery = ""

    fun processOnMain(
        item: JsonObject,
    ) {
        // Launched in viewModelScope, so the work is cancelled when this view model is cleared,
        // and it runs on the main thread.
        viewModelScope.launch(Dispatchers.Main, block = LoadAddonContent(item, this@BrowseViewModel))
    }

    fun processOnIo(
        item: JsonObject,
    ) {
        // Same as processOnMain, but the block runs on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO, block = CachePagingData(item, this@BrowseViewModel))
    }

    fun buildScreenInfo(): JsonObject {
        val screenInfo = JsonObject()
        screenInfo.put("screen", "main")
        screenInfo.put("isBackground", DebugConfig.FeatureFlags.isBackground())

        // If the current item has no readable name, the exception is swallowed and currMenu is
        // simply left out of the result.
        try {
            val current = currentItem.get("name")
            screenInfo.put("currMenu", current.asString())
        } catch (exception: Exception) {
        }
        return screenInfo
    }

    fun navigateToItem(
        navController: NavHostController,
        item: JsonObject,
    ) {
        // The item counts as an event only if an addon is registered under its addonId and that
        // addon's isValid accepts it. A missing addonId or an unknown addon (which fails the !!)
        // is caught and treated as false.
        var isEvent = false
        try {
            val addonId = item.get("addonId").asString()
            val pageViewModel = MenuRepository.getInstance().getAddons()[addonId]
            val addonName = pageViewModel!!
            isEvent = addonName.isValid(item)
        } catch (exception: Exception) {
            isEvent = false
        }
        if (isEvent) {
            // The shared data must be set before navigating, because the details screen reads it
            // from this static field.
            PlaybackViewModel.sharedData = item
            navController.navigate(ContentDetailsRoute.route) {
                launchSingleTop = true
            }
            return
        }

        // The type check ignores case, and a missing type becomes "", which falls through to
        // playback.
        val type = item.get("type").asString("").lowercase()
        val isFolder = type == "folder"
        if (isFolder || type == "gpfolder") {
            // The sub-browser is given a new JsonObject built from the item's map rather than the
            // item itself.
            val folderCopy = JsonObject(item.toMap())
            ContentBrowseViewModel.setSharedItem(folderCopy)
            navController.navigate(SubBrowserRoute.route) {
                launchSingleTop = true
            }
            return
        }

        // Set to true when the event branch has fully handled the item, so it does not fall
        // through to the player.
        var shouldReturn = false

        if (type == "event") {
            // A missing or non-numeric start time reads as 0, meaning no scheduled start, so the
            // event is treated as already live.
            val startUtcMs = item.get("startUtcMs").asString("0").toLongOrNull() ?: 0L
            val nowUtcMs = Clock.System.now().toEpochMilliseconds()

            // For an upcoming event with reminders enabled, an existing reminder is removed;
            // otherwise one is scheduled once the stream url is known.
            var hasAlarmId = false
            // For example, with startUtcMs 5000 and now 3000, the event is upcoming, and this
            // branch runs only when reminders are enabled.
            if (DataMapper.getInstance().isEnabled() && startUtcMs != 0L && nowUtcMs < startUtcMs) {
                // If a reminder already exists, selecting the item toggles it off instead of
                // playing.
                if (DataMapper.getInstance().hasAlarm(item)) {
                    DataMapper.getInstance().cancelAlarm(item)
                    // "alramData" must hold a BooleanState; if it does not, a new one is stored on
                    // the item and used.
                    val alarmData = try {
                        val alramDatar = item.get("alramData").value()
                        if (alramDatar !is BooleanState) {
                            throw IllegalArgumentException(
                                "Value is not of type ${BooleanState::class.simpleName}: $alramDatar"
                            )
                        }
                        alramDatar
                    } catch (e: Exception) {
                        BooleanState().also {
                            item.set("alramData", it)
                        }
                    }
                    // After the cancel, the flag follows whatever hasAlarm now reports.
                    alarmData.setEnabled(DataMapper.getInstance().hasAlarm(item))
                    shouldReturn = true
                } else {
                    // There is no reminder yet, so one is scheduled later, once a stream url has
                    // been chosen.
                    hasAlarmId = true
                }
            }
            if (!shouldReturn) {
                val urlsList = item.get("urls").asArray(JsonArray())
                // When there is more than one stream, the user picks one, and the rest of the
                // handling happens in the picker callback.
                if (urlsList.size() > 1) {
                    // Several streams: let the user pick one before continuing
                    val teamsList = ArrayList<JsonObject?>()
                    for (teamObj in urlsList) {
                        teamsList.add(teamObj.asObject())
                    }
                    AppViewModel.itemPicker.show("Teams", teamsList) { index: Int ->
                        AppViewModel.itemPicker.setVisible(false)
                        try {
                            // An out-of-range index or a missing url throws and is swallowed by
                            // the catch below, so the pick does nothing.
                            val urlSel = urlsList.getObject(index).get("url").asString()
                            item.put("url", urlSel)
                            if (hasAlarmId) {
                                DataMapper.getInstance().scheduleAlarm(item)
                                val alarmData2 = try {
                                    val alramDatar2 = item.get("alramData").value()
                                    if (alramDatar2 !is BooleanState) {
                                        throw IllegalArgumentException(
                                            "Value is not of type ${BooleanState::class.simpleName}: $alramDatar2"
                                        )
                                    }
                                    alramDatar2
                                } catch (e: Exception) {
                                    BooleanState().also {
                                        item.set("alramData", it)
                                    }
                                }
                                alarmData2.setEnabled(DataMapper.getInstance().hasAlarm(item))
                            } else {
                                // From the picker, the item is played only if it is already live;
                                // an upcoming event with reminders off stops here.
                                if (startUtcMs == 0L || nowUtcMs >= startUtcMs) {
                                    val playableUrls = JsonObject()
                                    playableUrls.put("type", "vod")
                                    playableUrls.put("vod", item)
                                    val liveChatIdStr = item.get("liveChatId").asString("")
                                    // A non-empty liveChatId sends playback to the cast player;
                                    // otherwise the video player is used.
                                    if (liveChatIdStr.length > 0) {
                                        CastPlayerViewModel.sharedParams = playableUrls
                                        navController.navigate(CastPlayerRoute.route) {
                                            launchSingleTop = true
                                        }
                                    } else {
                                        VideoPlayerViewModel.sharedParams = playableUrls
                                        navController.navigate(VideoPlayerRoute.route) {
                                            launchSingleTop = true
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Return now, because the picker callback finishes the work later.
                    return
                }
                // A single stream is copied into "url" directly; with no streams, any existing
                // "url" is kept.
                if (urlsList.size() == 1) {
                    val urlStr = urlsList.getObject(0).get("url").asString()
                    item.put("url", urlStr)
                }
                // With a url in place, the reminder is scheduled and the item is not played.
                if (hasAlarmId) {
                    DataMapper.getInstance().scheduleAlarm(item)
                    val alarmData3 = try {
                        val alramDatar3 = item.get("alramData").value()
                        if (alramDatar3 !is BooleanState) {
                            throw IllegalArgumentException(
                                "Value is not of type ${BooleanState::class.simpleName}: $alramDatar3"
                            )
                        }
                        alramDatar3
                    } catch (e: Exception) {
                        BooleanState().also {
                            item.set("alramData", it)
                        }
                    }
                    alarmData3.setEnabled(DataMapper.getInstance().hasAlarm(item))
                    shouldReturn = true
                } else {
                    // Example: with reminders disabled and the start still in the future,
                    // shouldReturn is true, so selecting the item does nothing.
                    if (startUtcMs == 0L || nowUtcMs >= startUtcMs) {
                        shouldReturn = false
                    } else {
                        shouldReturn = true
                    }
                }
            }
            if (shouldReturn) {
                return
            }
        }

        // Non-event items and live events reach this point, and the item is wrapped under "vod"
        // for the player.
        val playableUrls2 = JsonObject()
        playableUrls2.put("type", "vod")
        playableUrls2.put("vod", item)
        val liveChatIdStr2 = item.get("liveChatId").asString("")
        if (liveChatIdStr2.length > 0) {
            CastPlayerViewModel.sharedParams = playableUrls2
            navController.navigate(CastPlayerRoute.route) {
                launchSingleTop = true
            }
        } else {
            VideoPlayerViewModel.sharedParams = playableUrls2
            navController.navigate(VideoPlayerRoute.route) {
                launchSingleTop = true
            }
        }
    }
}
