/*
 * Wraps addon.loadDetails(params) in a suspending call and returns its result untyped, so
 * DetailsLoader can run it on the IO dispatcher and cast it.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

class AddonFetcher(
    private val addon: PageViewModel,
    private val params: JsonObject,
){
    suspend fun runSuspend(scope: CoroutineScope): Any?{
        return addon.loadDetails(params)
    }

}
