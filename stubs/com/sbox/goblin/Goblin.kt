// Stand-in for the maker's P2P library (com.sbox.goblin): global set-up, keeping the app's logger.
package com.sbox.goblin

object Goblin {
    interface Logger {
        fun d(tag: String, msg: String): Int
        fun i(tag: String, msg: String): Int
        fun e(tag: String, msg: String): Int
    }

    var logger: Logger? = null
        private set

    fun init(logger: Logger) {
        this.logger = logger
    }
}
