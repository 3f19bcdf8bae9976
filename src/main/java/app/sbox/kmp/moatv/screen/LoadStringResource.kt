package app.sbox.kmp.moatv.screen

import app.resources.Strings
import app.resources.at_tmdb
import org.jetbrains.compose.resources.getString

class LoadStringResource {
    /**
     * Suspends while the string resource is read, so it must be called from a coroutine.
     */
    suspend fun runInScope() = getString(Strings.at_tmdb)
}
