/*
 * Adds the item to history and shows the player controls only while the controls are hidden; once
 * controlsVisible is true, later calls do nothing.
 */
package app.sbox.kmp.moatv.card

import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject

suspend fun runSuspend(viewModel: PlayerViewModel, repository: PageViewModel, submodel: JsonObject) {
    if(!viewModel.controlsVisible) {
        repository.addToHistory(submodel)
        viewModel.controlsVisible = true
    }
}
