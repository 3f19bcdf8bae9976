// Stand-in for the maker's common library (com.sbox.common.json): JSON model used by the app.
// A mutable JSON array over a list of stored values; a list stored in a JsonObject reads back as
// a JsonArray over that same list.
// Used as a play queue too: fill() takes the items and the one to start at, and a position moves
// through them.
package com.sbox.common.json

import kotlinx.serialization.json.Json

class JsonArray(private val list: MutableList<Any?>) : Iterable<JsonElement> {

    private var position = 0

    constructor() : this(ArrayList())

    /** Parses a JSON array text; throws on text that is no JSON array. */
    constructor(json: String) : this(
        (fromKotlinx(Json.parseToJsonElement(json)) as? MutableList<Any?> ?: throw IllegalArgumentException("not a JSON array"))
    )

    operator fun get(index: Int): JsonElement = JsonElement(list[index])

    fun getObject(index: Int): JsonObject = get(index).asObject()

    fun add(value: Any?): JsonArray {
        list.add(stored(value))
        return this
    }

    fun sortWith(comparator: Comparator<JsonObject>) {
        list.sortWith { a, b -> comparator.compare(a as JsonObject, b as JsonObject) }
    }

    /** Fills the queue with items and sets its position at the object whose "id" is id; throws if none is. */
    fun fill(items: List<Any?>, id: String) {
        items.forEach { add(it) }
        position = list.indexOfFirst { (it as? JsonObject)?.get("id")?.asString("") == id }
        if (position < 0) throw NoSuchElementException("no item with id $id")
    }

    /** The object at the queue's position: the one to play now. */
    fun firstObject(): JsonObject = getObject(position)

    fun hasMore(): Boolean = position < list.size - 1

    /** Moves the queue on to its next item. */
    fun advance(): JsonArray {
        if (hasMore()) position++
        return this
    }

    /** Moves the queue on to its next item (staying on the last) and returns that item. */
    fun nextParams(): JsonObject = advance().firstObject()

    /** Moves the queue back to its previous item (staying on the first) and returns that item. */
    fun previousParams(): JsonObject {
        if (position > 0) position--
        return firstObject()
    }

    /** Setting an id that the queue holds moves the position to it. */
    var last: String = ""
        set(id) {
            field = id
            val index = list.indexOfFirst { (it as? JsonObject)?.get("id")?.asString("") == id }
            if (index >= 0) position = index
        }

    /** Index of the queue's current item. */
    val currentIndex: Int get() = position

    /** Play url of the queue's current item; "" when it names none. */
    val lastUrl: String get() = JsonElement(list.getOrNull(position))["url"].asString("")

    fun size(): Int = list.size

    fun isEmpty(): Boolean = list.isEmpty()

    fun isNotEmpty(): Boolean = list.isNotEmpty()

    /** The list the values are stored in. */
    fun raw(): MutableList<Any?> = list

    fun toJsonString(): String = toKotlinx(list).toString()

    override fun iterator(): Iterator<JsonElement> = list.map { JsonElement(it) }.iterator()

    override fun toString(): String = toJsonString()
}
