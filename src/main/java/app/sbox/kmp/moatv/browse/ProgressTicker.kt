/*
 * Polls the owner's repository for getPosInfo once a second on the IO dispatcher and copies pos
 * and duration into the owning VideoPlayerViewModel; startTicking replaces any running loop, and
 * stopTicking cancels it.
 */
package app.sbox.kmp.moatv.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Polls the playback position and duration for the owning player.
 */
class ProgressTicker(private val owner: VideoPlayerViewModel): ViewModel() {
    private var job: Job? = null
    fun startTicking() {
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                try {
                    val info = owner.repository.request(JsonObject().apply { put("type", "getPosInfo") })
                    owner.position = info.get("pos").asLong(0L)
                    owner.duration = info.get("duration").asLong(0L)
                } catch (_: Exception) {
                }
                // The delay sits outside the try, so cancellation thrown here leaves the loop
                // instead of being swallowed by the catch.
                delay(1000)
            }
        }
    }
    fun stopTicking() { job?.cancel() }
}
