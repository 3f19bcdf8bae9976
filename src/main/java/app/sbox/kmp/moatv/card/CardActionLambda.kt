package app.sbox.kmp.moatv.card

import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.viewmodel.HistoryViewModel
import com.sbox.common.json.JsonObject

suspend fun runSuspend(viewModel: PlayerViewModel, repository: HistoryViewModel, submodel: JsonObject) {
    // Saving happens only when hidden, so repeat calls don't duplicate history entries.
    if(!viewModel.isVisible()) {
        repository.saveToHistory(submodel)
        viewModel.setVisible(true)
    }
}
