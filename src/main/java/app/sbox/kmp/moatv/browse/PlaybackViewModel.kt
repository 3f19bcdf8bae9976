/*
 * Holds the Compose state for a title's details screen and turns UI, player and message events
 * into work. Each entry point launches a coroutine in viewModelScope and hands this view model to
 * a loader or requester object; season and folder loaders run on Dispatchers.IO, the rest on
 * Dispatchers.Main. The current item lives in playerData, which falls back to the companion's
 * sharedData, and handleAction builds the player payload from it. That payload goes into
 * VideoPlayerViewModel.sharedParams before navigating to the player route.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.defaultIcon
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.IconState
import app.sbox.kmp.moatv.pager.ProgramPager
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import app.sbox.kmp.moatv.screen.StopOnDisposeEffect
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.player.ApiClient
import com.sbox.common.player.ApiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.DrawableResource

/**
 * View model handling all playback related UI state and interactions.
 */
class PlaybackViewModel : ViewModel() {

    companion object {
        /**
         * Shared by every instance for the life of the process; loadContent copies it into
         * playerData only when playerData is still empty.
         */
        var sharedData: JsonObject = JsonObject()

        /** Whether a newly shown item loads its details. */
        fun defaultPlayingState() = true
    }

    private val store = ProgramPager()
    var isPlaying = false

    /**
     * These are Compose state, so assigning any of them recomposes the composables that read it.
     */
    var playerData by mutableStateOf(JsonObject())
    var fanArt by mutableStateOf("")
    var brandArt by mutableStateOf("")
    var year by mutableStateOf("")
    var lengthLabel by mutableStateOf("")
    var genre by mutableStateOf("")
    var actor by mutableStateOf("")
    var plot by mutableStateOf("")
    var icon by mutableStateOf<DrawableResource>(Res.drawable.defaultIcon)

    var listState: LazyListState? = null

    /**
     * The private setter keeps the list instance fixed, so composables keep observing the same
     * snapshot list while callers change its contents.
     */
    var items = mutableStateListOf<Any>()
        private set
    var relatedItems = mutableStateListOf<Any>()
        private set
    var isLoading by mutableStateOf(false)
    var modifier by mutableStateOf<Modifier>(
        Modifier
            .fillMaxSize()
    )

    /**
     * Obtained once, when the view model is constructed.
     */
    val network: ApiClient = ApiProvider.client()

    fun loadContent() {
        viewModelScope.launch(Dispatchers.Main) {
            // The emptiness check below runs only after runSuspend returns.
            ResetPlaybackAction(this@PlaybackViewModel).runSuspend(this)
            // The item that the opening screen left in sharedData, unless one is already set.
            if (playerData.isEmpty()) playerData = sharedData
        }
    }

    /** Stops the trailer when the details screen leaves. */
    fun stopPlayback() = StopOnDisposeEffect(this).dispose()



    fun playTrailer(trailer: JsonObject) {
        // A missing "trailer" falls back to an empty string, and the method returns without
        // launching anything.
        val url = trailer.get("trailer").asString("")
        if (url.isEmpty()) return

        viewModelScope.launch(Dispatchers.Main) {
            PlayReadyRequester(this@PlaybackViewModel, url).runSuspend(this)
        }
    }


    fun handlePlayerEvent(any: JsonObject) {
        // Type and value are both lowercased, so {"type":"State","value":"READY"} sets isLoading
        // to true; unknown types or values leave it unchanged.
        val type = any.get("type").asString("").lowercase()
        when (type) {
            "state" -> {
                val value = any.get("value").asString("").lowercase()
                when (value) {
                    "buffering", "ready" -> isLoading = true
                    "ended", "error" -> isLoading = false
                }
            }
        }
    }

    fun handleMessage(msg: JsonObject) {
        val action = msg.get("type").asString("")
        viewModelScope.launch(Dispatchers.Main) {
            ActionMenuLoader(action, this@PlaybackViewModel, msg).runSuspend(this)
            // This IO child starts only after ActionMenuLoader's runSuspend returns, and it is
            // cancelled together with the outer coroutine.
            launch(Dispatchers.IO) { FolderListLoader(msg, this@PlaybackViewModel).runSuspend(this) }
        }
    }

    fun onPlayRequest(any: JsonObject) {

        val viewType = any.get("type").asString("")

        viewModelScope.launch(Dispatchers.Main) {
            DetailsLoader(any, this@PlaybackViewModel, viewType).runSuspend(this)
        }

    }
    fun saveFavorite( addItem: JsonObject) {

        viewModelScope.launch(Dispatchers.IO) {
            // Opening the details keeps the item in its addon's history.
            MenuRepository.getInstance().dispatchReset(addItem)
        }

    }

    fun fetchDetails(item: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) {
            // The trailer request is made only after season loading returns; an item without
            // "mediaInfo" falls back to an empty JsonObject.
            SeasonLoader(item, this@PlaybackViewModel).runSuspend(this)
            playTrailer(item.get("mediaInfo").asObject(JsonObject()))
        }
    }

    /**
     * items is read only by the "episode" branch, where it is used to build the playlist.
     */
    fun handleAction(navController: NavHostController, any: JsonObject, items: List<Any?> = listOf()) {
        val type = any.get("type").asString("")
        when (type) {
            "vod" -> {
                // Dispatchers.Main posts the launched block instead of running it in place, so
                // when called on the main thread, playerData is set to any before that block runs.
                loadContent()
                playerData = any
            }

            "action" -> {
                // Any exception here is swallowed, for example an id that is not a PlaybackAction
                // or data that is not an IconState, and the rest of the press is skipped.
                try {
                    val type = any.get("id").value() as PlaybackAction

                    when (type) {

                        PlaybackAction.WatchNow -> {
                            val data = JsonObject().apply {
                                put("type", "vod")
                                put("vod", playerData)
                            }
                            // The player payload travels through VideoPlayerViewModel.sharedParams
                            // rather than as a route argument.
                            VideoPlayerViewModel.sharedParams = data
                            // launchSingleTop keeps a second player destination from stacking when
                            // the player is already on top.
                            navController.navigate(route = VideoPlayerRoute.route) {
                                launchSingleTop = true
                            }
                        }

                        PlaybackAction.AddFav -> {
                            MenuRepository.getInstance().addFavorite(playerData)

                            val iconData = any.get("data").value() as IconState
                            iconData.setVector(Icons.Rounded.FavoriteBorder)
                            // runBlocking holds the calling thread until the label is produced.
                            iconData.setText(runBlocking { RemoveFavoriteLabelLoader().runSuspend(this) })

                            // Rewriting "id" after the icon swap makes the button toggle: a press
                            // of AddFav stores DeleteFav, and the next press removes the favorite
                            // and stores AddFav again.
                            any.put("id", PlaybackAction.DeleteFav)
                        }
                        PlaybackAction.DeleteFav -> {
                            MenuRepository.getInstance().removeFavorite(playerData)
                            val iconData = any.get("data").value() as IconState

                            iconData.setVector(Icons.Rounded.Favorite)
                            iconData.setText(runBlocking { AddFavoriteLabelLoader().runSuspend(this) })

                            any.put("id", PlaybackAction.AddFav)
                        }
                    }
                } catch (_: Exception) { }
            }

            "episode" -> {
                val data = JsonObject().apply {
                    put("series", playerData)
                    // "series" is put before the try, so the fallback payload still carries it
                    // next to "vod".
                    try {
                        val playList = JsonArray().apply {
                            // If fill or asString throws, "list" is not put and the payload falls
                            // back to playing this one episode as type "vod".
                            fill(items, any.get("id").asString())
                        }
                        put("list", playList)
                        put("type", "playList")
                    } catch (_: Exception) {
                        put("type", "vod")
                        put("vod", any)
                    }
                }
                VideoPlayerViewModel.sharedParams = data
                navController.navigate(route = VideoPlayerRoute.route) {
                    launchSingleTop = true
                }
            }
        }
    }

}
