/*
 * When the effect is disposed, it resets the system bar mode, disables the bar controller, sends a
 * stop message to the player and then saves the player state.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.runBlocking
import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SettingsKeys
import com.sbox.common.utils.SystemBarsController

class CastStopEffect(private val playerState: CastPlayerViewModel) : DisposableEffectResult {
    override fun dispose() {
        SystemBarsController.getInstance().setMode(SettingsKeys.DEFAULT)
        SystemBarsController.getInstance().setEnabled(false)

        // Send stop
        val stopMessage = JsonObject()
        stopMessage.put("type", "stop")
        playerState.player.send(stopMessage)

        // Persist current state synchronously
        runBlocking {
            PersistCurrentState(playerState).runInScope(this)
        }
    }
}
