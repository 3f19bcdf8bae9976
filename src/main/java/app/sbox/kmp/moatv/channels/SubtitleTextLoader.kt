package app.sbox.kmp.moatv.channels

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.favorites
import org.jetbrains.compose.resources.getString

object SubtitleTextLoader {
    /**
     * Suspends while Compose resources loads the name of the favourites group.
     */
    suspend operator fun invoke(): String = getString(Res.string.favorites)
}
