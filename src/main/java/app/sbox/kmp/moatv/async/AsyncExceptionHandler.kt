/*
 * Coroutine exception handler that ignores cancellations and reports any other uncaught failure by
 * printing its message to standard output and its stack trace to standard error.
 */
package app.sbox.kmp.moatv.async

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

public class AsyncExceptionHandler(key: CoroutineExceptionHandler.Key): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cancellation is normal coroutine shutdown, so it is not reported.
        if (exception is CancellationException) return
        println("[AsyncService] Unhandled Coroutine Exception: ${exception.message}")
        exception.printStackTrace()
    }
}
