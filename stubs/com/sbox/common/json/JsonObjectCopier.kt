// Stand-in for the maker's common library (com.sbox.common.json): JSON model used by the app.
// Copies of JSON objects, and lists of them as JSON text.
package com.sbox.common.json

object JsonObjectCopier {

    /** A list (of JsonObjects and plain values) as JSON array text. */
    fun listToJson(list: List<*>): String = toKotlinx(list).toString()
}

/** A new object holding the same values (nested objects and lists are shared). */
fun JsonObject.copy(): JsonObject = JsonObject(toMap())

/** A new object with nested objects and lists copied too, down to the plain values. */
fun JsonObject.deepCopy(): JsonObject = deepCopyOf(this) as JsonObject

private fun deepCopyOf(value: Any?): Any? = when (value) {
    is JsonObject -> JsonObject(value.raw().mapValuesTo(LinkedHashMap()) { deepCopyOf(it.value) })
    is JsonArray -> JsonArray(value.raw().mapTo(ArrayList()) { deepCopyOf(it) })
    is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { it.key to deepCopyOf(it.value) }
    is List<*> -> value.mapTo(ArrayList()) { deepCopyOf(it) }
    else -> value
}

/** This value as a JsonObject: an object, a map, an element holding one, or JSON object text; throws otherwise. */
fun Any?.toJsonObject(): JsonObject = when (this) {
    is JsonObject -> this
    is JsonElement -> asObject()
    is String -> JsonObject(this)
    else -> objectOrNull(this) ?: throw IllegalStateException("not an object: $this")
}

fun Any?.toJsonObject(default: JsonObject): JsonObject = try { toJsonObject() } catch (_: Exception) { default }
