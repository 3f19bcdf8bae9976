package app.sbox.kmp.moatv.browse

import app.resources.EmptyHolderTwo
import moatv.composeapp.generated.resources.loaderText
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class StringResourceLoader {
    /**
     * Suspends while loaderText is resolved through Compose resources.
     */
    suspend operator fun invoke(job: CoroutineScope): String = getString(EmptyHolderTwo.loaderText)
}
