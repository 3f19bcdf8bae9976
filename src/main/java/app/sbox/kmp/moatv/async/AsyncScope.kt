/*
 * Default scope for implementers: IO dispatcher, a supervisor job so one failure doesn't cancel
 * siblings, and AsyncExceptionHandler for uncaught errors.
 */
package app.sbox.kmp.moatv.async

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

public interface AsyncScope : CoroutineScope {
    /**
     * Recomputed on every read, so each access yields a fresh SupervisorJob.
     */
    public override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.IO + AsyncExceptionHandler(CoroutineExceptionHandler)
}
