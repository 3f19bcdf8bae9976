package app.sbox.kmp.moatv.channels

import app.resources.Res
import app.resources.error_subtitle
import org.jetbrains.compose.resources.getString

object SubtitleTextLoader {
    /**
     * Suspends while Compose resources loads the error subtitle string.
     */
    suspend operator fun invoke(): String = getString(Res.string.error_subtitle)
}
