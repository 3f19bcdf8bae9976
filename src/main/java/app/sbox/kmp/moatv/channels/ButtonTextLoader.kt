package app.sbox.kmp.moatv.channels

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all
import org.jetbrains.compose.resources.getString

object ButtonTextLoader {
    /**
     * Suspends while Compose resources loads the name of the all-channels group.
     */
    suspend operator fun invoke(): String = getString(Res.string.all)
}
