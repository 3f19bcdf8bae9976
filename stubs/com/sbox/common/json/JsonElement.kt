// Stand-in for the maker's common library (com.sbox.common.json): JSON model used by the app.
// One value read from a JsonObject or JsonArray, as it was stored: null (also for a missing key),
// String, Number, Boolean, JsonObject, a list (JSON array) or any other object the app keeps there.
package com.sbox.common.json

class JsonElement(private val data: Any?) {

    /** The stored value itself. */
    fun value(): Any? = data

    /** The stored value as the type the caller expects; throws if it is another type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> valueAs(): T = data as T

    fun isNull(): Boolean = data == null

    /** Text of a string, number or boolean; throws for null, objects and arrays. */
    fun asString(): String = when (data) {
        is String -> data
        is Number, is Boolean -> data.toString()
        else -> throw IllegalStateException("not a string: $data")
    }

    fun asString(defaultValue: String): String = try { asString() } catch (_: Exception) { defaultValue }

    // The library's other names for asString, as its callers use them.
    fun stringOr(defaultValue: String): String = asString(defaultValue)
    fun asStringOr(defaultValue: String): String = asString(defaultValue)
    fun stringValue(): String = asString()
    fun asText(): String = asString()

    fun asStringOrNull(): String? = try { asString() } catch (_: Exception) { null }

    fun asInt(): Int = when (data) {
        is Number -> data.toInt()
        is String -> data.trim().toIntOrNull() ?: data.trim().toDouble().toInt()
        else -> throw IllegalStateException("not a number: $data")
    }

    fun asInt(default: Int): Int = try { asInt() } catch (_: Exception) { default }

    fun asLong(): Long = when (data) {
        is Number -> data.toLong()
        is String -> data.trim().toLongOrNull() ?: data.trim().toDouble().toLong()
        else -> throw IllegalStateException("not a number: $data")
    }

    fun asLong(default: Long): Long = try { asLong() } catch (_: Exception) { default }

    fun asBoolean(): Boolean = when (data) {
        is Boolean -> data
        is Number -> data.toDouble() != 0.0
        is String -> when (data.trim().lowercase()) {
            "true", "1" -> true
            "false", "0" -> false
            else -> throw IllegalStateException("not a boolean: $data")
        }
        else -> throw IllegalStateException("not a boolean: $data")
    }

    fun asBoolean(default: Boolean): Boolean = try { asBoolean() } catch (_: Exception) { default }

    /** The stored object (a stored map is read through, not copied); throws for anything else. */
    fun asObject(): JsonObject = objectOrNull(data) ?: throw IllegalStateException("not an object: $data")

    fun asObject(default: JsonObject): JsonObject = objectOrNull(data) ?: default

    /** The stored array (a stored list is read through, not copied); throws for anything else. */
    fun asArray(): JsonArray = arrayOrNull(data) ?: throw IllegalStateException("not an array: $data")

    fun asArray(default: JsonArray): JsonArray = arrayOrNull(data) ?: default

    /** Member of an object value; reads as null when this is no object or the key is missing. */
    operator fun get(key: String): JsonElement = objectOrNull(data)?.get(key) ?: JsonElement(null)
    fun child(key: String): JsonElement = get(key)

    /** Item of an array value; reads as null when this is no array or the index is out of range. */
    operator fun get(index: Int): JsonElement =
        arrayOrNull(data)?.let { if (index in 0 until it.size()) it[index] else null } ?: JsonElement(null)

    fun toJsonString(): String = toKotlinx(data).toString()

    override fun toString(): String = if (data is String) data else toJsonString()
}
