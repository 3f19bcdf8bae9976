package app.sbox.kmp.moatv.channels

import app.resources.Res
import app.resources.logout_button
import org.jetbrains.compose.resources.getString

object ButtonTextLoader {
    /**
     * Suspends while Compose resources loads the logout button string.
     */
    suspend operator fun invoke(): String = getString(Res.string.logout_button)
}
