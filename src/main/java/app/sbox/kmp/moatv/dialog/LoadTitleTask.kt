/*
 * Loads the loadTitle string resource by suspending, so it can be called from a coroutine outside
 * composition.
 */
package app.sbox.kmp.moatv.dialog

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.loadTitle
import org.jetbrains.compose.resources.getString

object LoadTitleTask {
    suspend operator fun invoke(): String {
        return getString(Res.string.loadTitle)
    }
}
