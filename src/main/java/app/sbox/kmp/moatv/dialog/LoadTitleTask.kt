package app.sbox.kmp.moatv.dialog

import app.resources.generated.strings.AppBundle
import app.resources.generated.strings.loadTitle
import org.jetbrains.compose.resources.getString

object LoadTitleTask {
    /**
     * The string resource loads asynchronously, so this must be called from a coroutine.
     */
    suspend operator fun invoke(): String {
        return getString(AppBundle.loadTitle)
    }
}
