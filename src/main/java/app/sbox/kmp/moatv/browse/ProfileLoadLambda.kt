/*
 * Wraps MenuRepository's fetchWatching as a suspend scope function, returning its result as Any?;
 * the scope is unused.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

internal class ProfileLoadLambda : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return MenuRepository.getInstance().fetchWatching()
    }
}
