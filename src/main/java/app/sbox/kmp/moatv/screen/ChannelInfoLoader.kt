package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.model.ScreenState
import kotlinx.coroutines.CoroutineScope
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.default_description
import org.jetbrains.compose.resources.getString

class ChannelInfoLoader(
    private val viewModel: PlayerViewModel,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val startTimeState: MutableState<Long>,
    private val endTimeState: MutableState<Long>
) {
    
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // A missing or non-ScreenState "pagingChannel" value is replaced by a new ScreenState,
        // which is stored back so later reads find one.
        val state = try {
            val value = viewModel.getCurrentItem()["pagingChannel"].value()
            require(value is ScreenState) {
                "Value is not of type ${ScreenState::class.simpleName}: $value"
            }
            value
        } catch (e: Exception) {
            ScreenState().also { viewModel.getCurrentItem()["pagingChannel"] = it }
        }
        
        // Title falls back from title to name to label, and stays empty if all three are empty.
        var title = state.getPrimary()["title"].asString("")
        
        if (title.isEmpty()) {
            title = state.getPrimary()["name"].asString("")
        }
        
        if (title.isEmpty()) {
            title = state.getPrimary()["label"].asString("")
        }
        
        titleState.setText(title)
        // The localized default_description is passed as the fallback when desc is not read.
        descriptionState.setQuery(
            state.getPrimary()["desc"].asString(
                getString(Res.string.default_description)
            )
        )
        // Start and end times fall back to 0.
        startTimeState.setDuration(state.getPrimary()["startUtcMs"].asLong(0))
        endTimeState.setPosition(state.getPrimary()["endUtcMs"].asLong(0))
    }
}
