// Stand-in for the maker's common library (com.sbox.common.json): a buffer of JSON entries that
// several threads add to and one reader takes out in a batch.
package com.sbox.common.json

class ProviderRegistry {

    private val entries = ArrayList<JsonObject>()

    @Synchronized
    fun add(entry: JsonObject) {
        entries.add(entry)
    }

    @Synchronized
    fun isEmpty(): Boolean = entries.isEmpty()

    /** Takes every buffered entry out, oldest first. */
    @Synchronized
    fun drain(): List<JsonObject> {
        val taken = ArrayList(entries)
        entries.clear()
        return taken
    }

    /** Drops the entries still buffered. */
    suspend fun flush() {
        drain()
    }
}
