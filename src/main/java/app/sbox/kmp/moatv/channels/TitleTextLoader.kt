package app.sbox.kmp.moatv.channels

import app.resources.Res
import app.resources.error_title
import org.jetbrains.compose.resources.getString

object TitleTextLoader {
    /**
     * Suspends while Compose resources loads the error title string.
     */
    suspend operator fun invoke(): String = getString(Res.string.error_title)
}
