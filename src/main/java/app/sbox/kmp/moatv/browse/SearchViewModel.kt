/*
 * Holds the search screen's state (the keyword, a secondary query, the result sections and one
 * list scroll state) and routes the items a user opens from it. search() gives every result
 * section a new paging flow that ProgramPager builds from the current keyword, and getPagingFlow
 * reads a section's flow back for display. openItem picks a destination by the item's data:
 * content details when its addon accepts it, the sub browser for folders, and the video or cast
 * player otherwise. Upcoming events instead set or clear an alarm, and may first ask the user to
 * choose among several URLs. Data reaches the next screen through a static shared field, which is
 * set before each navigate call.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.PagingData
import androidx.paging.cachedIn

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.AppInfo
import app.sbox.kmp.moatv.model.BooleanState
import app.sbox.kmp.moatv.model.FlowState
import app.sbox.kmp.moatv.navigation.CastPlayerRoute
import app.sbox.kmp.moatv.navigation.ContentDetailsRoute
import app.sbox.kmp.moatv.navigation.SubBrowserRoute
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import app.sbox.kmp.moatv.pager.ProgramPager
import app.sbox.kmp.moatv.screen.PersistFilterState

import com.sbox.common.alarm.DataMapper
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import kotlin.time.Clock

class SearchViewModel : ViewModel() {
    val searchRepository = ProgramPager()
    /**
     * Each row must carry a FlowState under "pagingInfo", since both search() and getPagingFlow
     * read it; with no rows, search() changes nothing.
     */
    var searchResults = mutableStateListOf<JsonObject>()
        private set

    var keyword by mutableStateOf("")
    var secondaryQuery by mutableStateOf("")
    /**
     * Created once per view model, so the list's scroll position outlives recomposition of the
     * screen.
     */
    val listState by mutableStateOf(LazyListState())

    fun search() {
        // The keyword is logged only while AppInfo.isEnabled() is true.
        if (AppInfo.isEnabled())
            Napier.d("searchKeyword = $keyword", null, "@search")
        viewModelScope.launch {
            // 각 검색 섹션의 페이징 흐름을 현재 키워드로 교체
            for (searchResult in searchResults) {
                // cachedIn(viewModelScope) keeps loaded pages for new collectors until the view
                // model is cleared.
                searchResult["pagingInfo"].valueAs<FlowState>().getFlow().value = searchRepository.searchPrograms(
                    searchResult,
                    keyword
                ).cachedIn(viewModelScope)
            }
        }
    }

    fun openItem(
        controller: NavHostController,
        item: JsonObject
    ) {
        // Any exception, including an unknown addonId that makes addon null and trips the !!,
        // counts as not playable.
        val isPlayback = try {
            val addon = MenuRepository.getInstance().getAddons()[item["addonId"].asString()]
            addon!!.isValid(item)
        } catch (e: Exception) {
            false
        }
        if (isPlayback) {
            PlaybackViewModel.sharedData = item
            controller.navigate(ContentDetailsRoute.route) {
                launchSingleTop = true
            }
        } else {
            val type = item["type"].asString("").lowercase()
            // Since type is already lowercased, the second test matches "gpFolder" in any letter
            // case.
            if (type == "folder" || type == "gpFolder".lowercase()) {
                // The sub browser gets a new object built from the item's map, not the item
                // itself.
                val folder = JsonObject(item.toMap())
                ContentBrowseViewModel.setSharedItem(folder)
                controller.navigate(SubBrowserRoute.route) {
                    launchSingleTop = true
                }
                return
            }

            // Becomes true only for an upcoming event with no alarm while DataMapper is enabled;
            // the item is then scheduled instead of played.
            var isAlaramSetting = false
            if (type == "event") {
                // A missing or non-numeric startUtcMs reads as 0, meaning no start time, so the
                // event is never treated as upcoming.
                val startTime = item["startUtcMs"].asString("0").toLongOrNull() ?: 0L
                val nowTime: Long = Clock.System.now().toEpochMilliseconds()
                // 시작 전 이벤트: 등록된 알림은 해제하고, 아니면 URL 선택 후 알림을 등록
                if (DataMapper.getInstance().isEnabled()) {
                    // With startUtcMs 5000 and a clock at 3000 the event is upcoming; at 6000 it
                    // is past and falls through to playback.
                    if (startTime != 0L && nowTime < startTime) {
                        if (DataMapper.getInstance().hasAlarm(item)) {
                            // After the cancel, alramData is set from hasAlarm so it shows the
                            // real alarm state; if reading it throws, a new BooleanState is stored
                            // first.
                            DataMapper.getInstance().cancelAlarm(item)
                            (try {
                                item["alramData"].valueAs<BooleanState>()
                            } catch (e: Exception) {
                                BooleanState().also { item.put("alramData", it) }
                            }).setEnabled(DataMapper.getInstance().hasAlarm(item))
                            return
                        } else {
                            isAlaramSetting = true
                        }
                    }
                }
                // A missing urls field reads as an empty array, which leaves any existing
                // item["url"] in place.
                val urls = item["urls"].asArray(JsonArray())

                // With several URLs, the rest of the handling runs in the picker callback, so
                // openItem returns right after show().
                if (urls.size() > 1) {
                    val labels: ArrayList<JsonObject> = ArrayList()
                    for (urlItem in urls) {
                        labels.add(urlItem.asObject())
                    }
                    AppViewModel.itemPicker.show(
                        "Teams", labels
                    ) { index ->
                        AppViewModel.itemPicker.setVisible(false)
                        try {
                            // The chosen entry's url is written into the item before it is
                            // scheduled or played; any exception in the callback ends it silently.
                            item["url"] = urls.getObject(index).get("url").asString()
                            if (isAlaramSetting) {
                                DataMapper.getInstance().scheduleAlarm(item)
                                (try {
                                    item["alramData"].valueAs<BooleanState>()
                                } catch (e: Exception) {
                                    BooleanState().also { item.put("alramData", it) }
                                }).setEnabled(DataMapper.getInstance().hasAlarm(item))
                                return@show
                            } else {
                                // Reached for an upcoming event when DataMapper is disabled: the
                                // user has picked a URL, but nothing plays before the start time.
                                if (startTime != 0L && nowTime < startTime) {
                                    return@show
                                }
                            }
                            val mediaData2 = JsonObject()
                            mediaData2["type"] = "vod"
                            mediaData2["vod"] = item
                            if (item["liveChatId"].asString("").isNotEmpty()) {
                                CastPlayerViewModel.sharedParams = mediaData2
                                controller.navigate(CastPlayerRoute.route)
                                {
                                    launchSingleTop = true
                                }
                            } else {
                                VideoPlayerViewModel.sharedParams = mediaData2
                                controller.navigate(VideoPlayerRoute.route)
                                {
                                    launchSingleTop = true
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    return
                }
                // A single URL is copied without asking the user.
                if (urls.size() == 1) {
                    item["url"] = urls.getObject(0).get("url").asString()
                }
                // Same rule as in the picker callback: an upcoming event that is not being
                // scheduled neither plays nor sets an alarm.
                if (!isAlaramSetting && startTime != 0L && nowTime < startTime) {
                    return
                }
                // The alarm is scheduled with the url already set above, and alramData is then
                // refreshed from hasAlarm.
                if (isAlaramSetting) {
                    DataMapper.getInstance().scheduleAlarm(item)
                    (try {
                        item["alramData"].valueAs<BooleanState>()
                    } catch (e: Exception) {
                        BooleanState().also { item.put("alramData", it) }
                    }).setEnabled(DataMapper.getInstance().hasAlarm(item))
                    return
                }
            }
            // Non-event items and events that are past or have no start time end here and are sent
            // for playback wrapped as a "vod" entry.
            val mediaData2 = JsonObject()
            mediaData2["type"] = "vod"
            mediaData2["vod"] = item
            // A non-empty liveChatId sends the item to the cast player; otherwise it goes to the
            // video player.
            if (item["liveChatId"].asString("").isNotEmpty()) {
                CastPlayerViewModel.sharedParams = mediaData2
                controller.navigate(CastPlayerRoute.route)
                {
                    launchSingleTop = true
                }
            } else {
                VideoPlayerViewModel.sharedParams = mediaData2
                controller.navigate(VideoPlayerRoute.route)
                {
                    launchSingleTop = true
                }
            }
        }
    }

    /**
     * Builds a new object on each call, with the screen name fixed to "search" and the current
     * background feature flag.
     */
    fun buildSearchParams(): JsonObject {
        val params = JsonObject()
        params["screen"] = "search"
        params["isBackground"] = DebugConfig.FeatureFlags.isBackground()
        return params
    }

    /** The paging flow of one result row; search() replaces it for each keyword. */
    fun getPagingFlow(row: JsonObject): Flow<PagingData<JsonObject>> =
        row["pagingInfo"].valueAs<FlowState>().getFlowState().value

    /** Reports the search screen, with its parameters, as the screen being watched. */
    suspend fun persistFilterState() = PersistFilterState(this).runPersist(viewModelScope)
}
