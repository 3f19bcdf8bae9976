package app.sbox.kmp.moatv.browse

import app.resources.EmptyHolderTwo
import app.resources.label
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

private class LabelStringLoader {
    /**
     * Suspends while Compose resources resolve the label for the current locale.
     */
    suspend fun runSuspend(scope: CoroutineScope): String = getString(EmptyHolderTwo.label)
}
