/*
 * Keeps resume state for MenuRepository.fetchOassUrl by extending ContinuationImpl, an internal
 * library class reachable only through the file-level suppression.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sbox.kmp.moatv.channels

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for [MenuRepository.fetchOassUrl] suspension resume. */
internal class FetchOassUrlContinuation(
    private val owner: MenuRepository,
    c: Continuation<Any?>?,
) : ContinuationImpl(c) {
    var label: Int = 0
    var result: Any? = null
    var saved11: Any? = null
    var saved12: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Stores the outcome, sets label's sign bit and calls fetchOassUrl again with this object,
        // returning its value.
        this.label = this.label or Int.MIN_VALUE
        return owner.fetchOassUrl(null, this)
    }
}
