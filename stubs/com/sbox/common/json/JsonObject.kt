// Stand-in for the maker's common library (com.sbox.common.json): JSON model used by the app.
// A mutable JSON object over a map of stored values. Values are kept as given (a JsonElement is
// unwrapped), so objects and lists read back are the stored ones and changes to them show; parsed
// JSON arrays are stored as lists. Parsing and printing are handed on to kotlinx-serialization-json.
package com.sbox.common.json

import kotlinx.serialization.json.Json

class JsonObject(source: Map<String, *>) {

    /** A HashMap given to the constructor is read through, any other map copied. */
    @Suppress("UNCHECKED_CAST")
    private val map: MutableMap<String, Any?> = source as? HashMap<String, Any?> ?: LinkedHashMap<String, Any?>(source)

    constructor() : this(LinkedHashMap<String, Any?>())

    /** Parses a JSON object text; throws on text that is no JSON object. */
    constructor(json: String) : this(
        (fromKotlinx(Json.parseToJsonElement(json)) as? JsonObject ?: throw IllegalArgumentException("not a JSON object")).map
    )

    /** The value under key; a missing key reads as null. */
    operator fun get(key: String): JsonElement = JsonElement(map[key])

    // The library's other names for get, as its callers use them.
    fun field(key: String): JsonElement = get(key)
    fun opt(key: String): JsonElement = get(key)

    fun put(key: String, value: Any?): JsonObject {
        map[key] = stored(value)
        return this
    }

    operator fun set(key: String, value: Any?) {
        put(key, value)
    }

    fun getString(key: String): String = get(key).asString()

    fun getLong(key: String): Long = get(key).asLong()

    fun getBoolean(key: String): Boolean = get(key).asBoolean()

    fun getArray(key: String): JsonArray = get(key).asArray()

    /** Puts every value of other into this object. */
    fun update(other: JsonObject) {
        other.map.forEach { (k, v) -> map[k] = v }
    }

    fun has(key: String): Boolean = map.containsKey(key)

    fun remove(key: String): JsonElement = JsonElement(map.remove(key))

    fun keys(): List<String> = map.keys.toList()

    fun isEmpty(): Boolean = map.isEmpty()

    fun isNotEmpty(): Boolean = map.isNotEmpty()

    /** True for an entry marked "hidden", which lists leave out. */
    fun isHidden(): Boolean = get("hidden").asBoolean(false)

    fun clear() {
        map.clear()
    }

    /** The map the values are stored in. */
    fun raw(): MutableMap<String, Any?> = map

    /** A shallow copy of the stored values. */
    fun toMap(): MutableMap<String, Any?> = LinkedHashMap(map)

    fun toJsonString(): String = toKotlinx(this).toString()

    fun forEach(action: (String, JsonElement) -> Unit) {
        keys().forEach { action(it, get(it)) }
    }

    override fun toString(): String = toJsonString()
}
