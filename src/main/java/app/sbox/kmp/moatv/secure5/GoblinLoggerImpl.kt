/*
 * Bridges Goblin's logger interface to Napier: each level forwards the message with the tag and no
 * throwable, then returns 0.
 */
package app.sbox.kmp.moatv.secure5

import com.sbox.goblin.Goblin
import io.github.aakira.napier.Napier

class GoblinLoggerImpl : Goblin.Logger {

    override fun d(tag: String, msg: String): Int {
        Napier.d(msg, null, tag)
        return 0
    }

    override fun i(tag: String, msg: String): Int {
        Napier.i(msg, null, tag)
        return 0
    }

    override fun e(tag: String, msg: String): Int {
        Napier.e(msg, null, tag)
        return 0
    }
}
