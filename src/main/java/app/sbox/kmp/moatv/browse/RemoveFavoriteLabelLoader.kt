/*
 * Loads the remove-favorite text from the generated Compose resources, suspending while the string
 * for the current locale is resolved.
 */
package app.sbox.kmp.moatv.browse

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.removeFavorite
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal class RemoveFavoriteLabelLoader {
    suspend fun runSuspend(scope: CoroutineScope): String = getString(Res.string.removeFavorite)
}
