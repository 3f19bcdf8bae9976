/*
 * Delegates to MenuRepository.recoverProfiles and returns its result untyped for the caller to
 * cast.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

class DataPreloader {

    suspend fun runSuspend(scope: CoroutineScope): Any = MenuRepository.getInstance().recoverProfiles()
}
