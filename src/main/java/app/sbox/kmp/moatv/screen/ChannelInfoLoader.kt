/*
 * Reads the current channel entry from the player view model and copies its title, description and
 * programme start and end times into Compose states. loadChannelTask builds a suspend lambda that
 * creates fresh states and runs the loader inside coroutineScope. Only after the loader finishes
 * does it pass the filled values to the caller's setters.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.model.ScreenState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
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
        // A missing or wrongly typed entry is replaced by an empty ScreenState, which is also
        // written back so later reads find a ScreenState; the require failure is an
        // IllegalArgumentException, so the catch below handles it.
        val state = try {
            val value = viewModel.currentItem["pagingChannel"].value()
            require(value is ScreenState) {
                "Value is not of type ${ScreenState::class.simpleName}: $value"
            }
            value
        } catch (e: Exception) {
            ScreenState().also { viewModel.currentItem["pagingChannel"] = it }
        }
        
        // The title falls back from title to name to label, and ends up as the empty string if all
        // three are empty.
        var title = state.getPrimary()["title"].asString("")
        
        if (title.isEmpty()) {
            title = state.getPrimary()["name"].asString("")
        }
        
        if (title.isEmpty()) {
            title = state.getPrimary()["label"].asString("")
        }
        
        titleState.value = title
        descriptionState.value = (
            state.getPrimary()["desc"].asString(
                getString(Res.string.default_description)
            )
        )
        // Missing times become 0, so an entry without them reports 0 for both start and end.
        startTimeState.value = state.getPrimary()["startUtcMs"].asLong(0)
        endTimeState.value = state.getPrimary()["endUtcMs"].asLong(0)
    }
}

/**
 * Runs ChannelInfoLoader for the current channel and hands the programme's title, description,
 * start and end to the given setters.
 */
fun loadChannelTask(
    viewModel: PlayerViewModel,
    setTitle: (String) -> Unit,
    setDescription: (String) -> Unit,
    setStart: (Long) -> Unit,
    setEnd: (Long) -> Unit
): suspend () -> Unit = {
    val title = mutableStateOf("")
    val description = mutableStateOf("")
    val start = mutableStateOf(0L)
    val end = mutableStateOf(0L)
    coroutineScope { ChannelInfoLoader(viewModel, title, description, start, end)(this) }
    setTitle(title.value)
    setDescription(description.value)
    setStart(start.value)
    setEnd(end.value)
}
