/*
 * Loads the loaderText string from the generated Compose resources as a suspending call.
 */
package app.sbox.kmp.moatv.browse

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.loaderText
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class StringResourceLoader {
    suspend operator fun invoke(job: CoroutineScope): String = getString(Res.string.loaderText)
}
