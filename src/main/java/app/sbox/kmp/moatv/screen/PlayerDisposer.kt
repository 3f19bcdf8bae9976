/*
 * Runs when the player's disposable effect leaves composition: it resets the system bars to their
 * default mode, disables them, sends a stop message through the data source and then refreshes the
 * data.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.DisposableEffectResult
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SettingsKeys
import com.sbox.common.utils.SystemBarsController
import app.sbox.kmp.moatv.browse.PlayerViewModel
import kotlinx.coroutines.runBlocking

class PlayerDisposer(
    val viewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        SystemBarsController.getInstance().setMode(SettingsKeys.DEFAULT)
        SystemBarsController.getInstance().setEnabled(false)
        val stop = JsonObject()
        stop.put("type", "stop")
        viewModel.dataSource.send(stop)
        // runBlocking keeps dispose from returning until the refresh finishes, blocking the
        // calling thread.
        runBlocking { RefreshDataTask(viewModel).runRefresh() }
    }
}
