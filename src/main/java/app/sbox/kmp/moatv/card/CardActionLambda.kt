package app.sbox.kmp.moatv.card

import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.playback.PageViewModel as HistoryViewModel
import com.sbox.common.json.JsonObject

suspend fun runSuspend(viewModel: PlayerViewModel, repository: HistoryViewModel, submodel: JsonObject) {
    // Saving happens only when hidden, so repeat calls don't duplicate history entries.
    if(!viewModel.isVisible()) {
        repository.addToHistory(submodel)
        viewModel.setVisible(true)
    }
}

// The player's controls: shown once the item has been saved.
private fun PlayerViewModel.isVisible() = controlsVisible

private fun PlayerViewModel.setVisible(visible: Boolean) {
    controlsVisible = visible
}
