package app.sbox.kmp.moatv.channels

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.history
import org.jetbrains.compose.resources.getString

object TitleTextLoader {
    /**
     * Suspends while Compose resources loads the name of the history group.
     */
    suspend operator fun invoke(): String = getString(Res.string.history)
}
