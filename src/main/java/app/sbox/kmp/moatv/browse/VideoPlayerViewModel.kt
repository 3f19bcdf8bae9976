/*
 * Holds Compose-observable playback state for a video player screen and drives the player through
 * the repository's JSON requests. loadSource checks that the request is playable, publishes params
 * and hands off to LoadSeriesAction. The player reports back through onPlayerEvent, whose values
 * set playerState, the control flags, ProgressTicker and the track lists. On end or error,
 * saveWatchProgress writes the position into the addon's play data, and the source queue supplies
 * the next params. Both the startPolling loop and progressTicker write position and duration.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ProgressState
import app.sbox.kmp.moatv.playback.PageViewModel
import app.sbox.kmp.moatv.screen.VideoTogglePlaybackAction
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.player.ApiProvider
import com.sbox.common.player.PlaybackState
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class VideoPlayerViewModel:ViewModel() {
    /**
     * Queue of upcoming entries. When it is null, the ended branch navigates up instead of
     * advancing.
     */
    var source:JsonArray? = null
    var params by mutableStateOf(JsonObject())
    /**
     * Set to true whenever the ended or error branch moves on to the next entry in source.
     */
    var resumeAfterLoad = false
    val repository = ApiProvider.client()

    var ready  by mutableStateOf(false)
    var controlsVisible by mutableStateOf(true)
    var hasError by mutableStateOf(false)
    val audioTracks = mutableStateListOf<Any?>()
    val textTracks = mutableStateListOf<Any?>()

    var settings:JsonObject = runBlocking { JsonObject() }
        private set
    var position by mutableStateOf(0L)
    var duration by mutableStateOf(0L)
    var bufferedTo by mutableStateOf(0L)
    var seeking by mutableStateOf(false)
    var muted by mutableStateOf(false)
    var fullscreen by mutableStateOf(false)
    var ended by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var playerState  by  mutableStateOf(PlaybackState.IDLE)
    /**
     * Created with this instance as owner, so its loop writes position and duration here.
     */
    val progressTicker = ProgressTicker(this)
    var lastIndex by mutableStateOf(-1)
    var lastUrl = ""

    private var pollJob: Job? = null
    /**
     * Clears progress, the mode flags and both track lists. It leaves ready, hasError,
     * controlsVisible, muted, playerState, params, source and any running poll or tick job
     * unchanged.
     */
    fun reset() {
        position = 0
        duration = 0
        bufferedTo = 0
        seeking = false
        fullscreen = false
        ended = false
        loading = false
        audioTracks.clear()
        textTracks.clear()
    }
    /**
     * ready doubles as the polling flag. When it is set, polling stops and stopPolling clears it;
     * otherwise ready is set and a fresh polling loop starts.
     */
    fun togglePlayback() {
        if (ready) {
            stopPolling()
        } else {
            ready = true
            startPolling()
        }
    }

    fun startPolling() {
        // Cancelling the previous job first keeps a single loop running. Each pass waits 500 ms
        // before asking for pos, duration and bufferPos.
        pollJob?.cancel(); pollJob = viewModelScope.launch {
            while (true) {
                delay(500)
                try {
                    val status = repository.request(JsonObject().apply {
                        put("type", "getStatus")
                    })
                    position = status.get("pos").asLong(0L)
                    duration = status.get("duration").asLong(0L)
                    bufferedTo = status.get("bufferPos").asLong(0L)
                    if (status.get("ended").asBoolean(false)) {
                        // stopPolling cancels this same coroutine, but the cancellation is only
                        // noticed at the next delay, so saveWatchProgress still runs once.
                        stopPolling()
                        saveWatchProgress()
                    }
                } catch (_: Exception) {
                }
            }
        }
    }
    fun stopPolling() {
        pollJob?.cancel(); ready = false
    }
    fun togglePlayPause() {
        viewModelScope.launch(Dispatchers.Main) {
            VideoTogglePlaybackAction(this@VideoPlayerViewModel)()
        }
    }

    fun showSubtitlePicker() {
        viewModelScope.launch(Dispatchers.Main){
            SubtitleSelectionLambda(this@VideoPlayerViewModel)(this)
        }
    }

    fun showAudioTrackPicker() {
        viewModelScope.launch(Dispatchers.Main){
            ShowAudioTrackDialogAction(this@VideoPlayerViewModel).execute(this)
        }
    }

    fun loadSource(request:JsonObject){
        hasError = false
        // An unplayable request only shows the message dialog; playerState and params keep their
        // previous values.
        if (!MenuRepository.getInstance().isPlayable(request)) {
            viewModelScope.launch(Dispatchers.Main){
                ShowMessageDialogAction().execute(this)
            }
            return
        }
        playerState = PlaybackState.LOADING
        viewModelScope.launch(Dispatchers.IO){
            // params is set on Main before LoadSeriesAction runs, so the action and Compose
            // readers see the new request.
            withContext(Dispatchers.Main){
                params = request
            }
            LoadSeriesAction(this@VideoPlayerViewModel, request).execute(this)
        }
    }
    /** Loads the current source again. */
    fun refresh() = loadSource(params)

    fun seekTo(offset: Long) {
        viewModelScope.launch(Dispatchers.Main) {
            seeking = true
            // The local position is the target and shadows the property, and the branches clamp
            // the relative jump. With position 55000, duration 60000 and offset 5000, the target
            // 60000 exceeds 57000, so relseek sends 2000. With position 10000 and offset -15000,
            // the target is negative and relseek sends -10000.
            val position = position + offset
            if (position < 0) repository.request(JsonObject().apply { put("type", "cmd"); put("name", "relseek"); put("value", -this@VideoPlayerViewModel.position) })
            else if (duration - 3000 < position) repository.request(JsonObject().apply { put("type", "cmd"); put("name", "relseek"); put("value", duration - 3000 - this@VideoPlayerViewModel.position) })
            else repository.request(JsonObject().apply { put("type", "cmd"); put("name", "relseek"); put("value", offset) })
            seeking = false
        }
    }
    fun seekBy(position: Long) {
        viewModelScope.launch(Dispatchers.Main) {
            seeking = true
            // Sends an absolute seek, and seeking stays true for one second after the request
            // returns.
            repository.request(JsonObject().apply { put("type", "cmd"); put("name", "seek"); put("value", position) })
            delay(1000)
            seeking = false
        }
    }

    fun onPlayerEvent(controller:NavHostController, event: JsonObject) {
        // Both keys are lowercased, so matching ignores case. A missing key reads as an empty
        // string and matches no branch. Every branch below, including the track lists, is a value
        // of a state event.
        when (event.get("type").asString("").lowercase()) {
            "state" -> when (event.get("value").asString("").lowercase()) {
                "buffering" -> {playerState = PlaybackState.BUFFERING;controlsVisible=true}
                "ready" -> {playerState = PlaybackState.READY;controlsVisible=false;seeking=true;fullscreen = true}
                "playing" -> {progressTicker.startTicking();playerState = PlaybackState.PLAYING;controlsVisible=false;seeking=true}
                "paused" -> {playerState = PlaybackState.PAUSED;seeking = false;}
                "ended" -> {
                    progressTicker.stopTicking();playerState = PlaybackState.ENDED
                    controlsVisible=false;seeking = false
                    // Live, event and webcast items clear params and return here, so no progress
                    // is saved and there is no advance or navigation.
                    val type = params.get("type").asString("").lowercase()
                    if(type == "live" || type == "event" || type == "webcast"){ params = JsonObject();return }
                    saveWatchProgress()
                    val src = source
                    if(src == null){
                        viewModelScope.launch(Dispatchers.Main){
                            controller.navigateUp()
                        }
                    }else{
                        // With more entries, params becomes src.firstObject() and resumeAfterLoad
                        // is set; otherwise the screen navigates up.
                        if(src.hasMore()){
                            resumeAfterLoad = true
                            source = src.advance()
                            params = src.firstObject()
                        }else{
                            viewModelScope.launch(Dispatchers.Main){
                                controller.navigateUp()
                            }
                        }
                    }
                }
                "error" -> {
                    progressTicker.stopTicking()
                    playerState = PlaybackState.ENDED
                    controlsVisible = false
                    hasError = true
                    seeking = false
                    val src = source
                    // Unlike ended, an error without a source neither saves progress nor navigates
                    // up.
                    if(src != null){
                        saveWatchProgress()
                        if(src.hasMore()){
                            resumeAfterLoad = true
                            source = src.advance()
                            params = src.firstObject()
                        }
                    }
                }
                "audiotracks"  -> {
                    try {
                        // The list is cleared before the cast, so a list that fails valueAs leaves
                        // the tracks empty.
                        audioTracks.clear()
                        audioTracks.addAll(event.get("list").valueAs<List<Any?>>())
                    }catch (err: Exception){

                    }
                }
                "texttracks"  -> {
                    try {
                        textTracks.clear()
                        textTracks.addAll(event.get("list").valueAs<List<Any?>>())
                    }catch (err: Exception){

                    }
                }
            }
        }
    }

    fun saveWatchProgress(){
        try {
            // series is read from sharedParams, with params passed as the fallback argument to
            // asObject.
            val series = sharedParams.get("series").asObject(params)
            // The addon is looked up by params addonId. A missing entry or a different type
            // throws, and the outer catch logs it.
            val model = MenuRepository.getInstance().getAddons()[params.get("addonId").asString()]!! as PageViewModel
            if (model.keepsPlayData(series)) {
                val prog = model.loadPlayData(series)
                val request = JsonObject().apply { put("type","getPosInfo") }
                val response = repository.request(request)
                val pos = response.get("pos").asLong(0L)
                val duration = response.get("duration").asLong(0L)
                // Nothing is stored unless both values are positive, which also rules out dividing
                // by zero.
                if (pos > 0 && duration > 0) {
                    try {
                        // Fraction watched: pos 30000 of duration 120000 gives 0.25. A failure
                        // while updating WatchingData is only logged, and storing continues.
                        val ps = (pos.toDouble().div(duration)).toFloat()
                        params.get("WatchingData").valueAs<ProgressState>().progress = ps
                        sharedParams.get("series").get("WatchingData").valueAs<ProgressState>().progress = ps
                    } catch (exception: Exception) {
                        Napier.e(exception.message.toString(), null, "@videoPlayer")
                    }
                    // With a series, p and d are stored at the top level and also under map, keyed
                    // by the item's id. map is created when it cannot be read.
                    if(sharedParams.has("series")){
                        prog.put("p",pos)
                        prog.put("d",duration)
                        val record = try {
                            prog.get("map").asObject()
                        }catch (err: Exception){
                            val map = JsonObject()
                            prog.put("map",map)
                            map
                        }
                        record.put(params.get("id").asString(), JsonObject().apply { put("p", pos); put("d", duration) })
                    }else{
                        prog.put("p",pos)
                        prog.put("d",duration)
                    }
                    model.savePlayData(series,prog)
                }
            }
        } catch (exception: Exception) {
            Napier.e(exception.message.toString(), null, "@videoPlayer")
        }
    }

    /**
     * isLive is always false, and playUrl is left out when params has no readable url.
     */
    fun buildAnalyticsParams(): JsonObject = JsonObject().apply {
        put("screen", "player")
        put("isLive", false)
        put("isBackground", DebugConfig.FeatureFlags.isBackground())
        try {
            put("playUrl", params.get("url").asString())
        }catch (err: Exception){

        }
    }

    companion object{
        /**
         * Shared by every VideoPlayerViewModel instance for the life of the process.
         */
        var sharedParams = JsonObject()
    }
}
