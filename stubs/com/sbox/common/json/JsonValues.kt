// Stand-in for the maker's common library (com.sbox.common.json): JSON model used by the app.
// How values are stored, read as objects/arrays, and turned from and into JSON text
// (through kotlinx-serialization-json trees).
package com.sbox.common.json

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

/** Stored form of a value given to put/add: a JsonElement is unwrapped, anything else kept as given. */
internal fun stored(value: Any?): Any? = if (value is JsonElement) value.value() else value

@Suppress("UNCHECKED_CAST")
internal fun objectOrNull(value: Any?): JsonObject? = when (value) {
    is JsonObject -> value
    is Map<*, *> -> JsonObject(value as Map<String, *>)
    else -> null
}

@Suppress("UNCHECKED_CAST")
internal fun arrayOrNull(value: Any?): JsonArray? = when (value) {
    is JsonArray -> value
    is MutableList<*> -> JsonArray(value as MutableList<Any?>)
    is Collection<*> -> JsonArray(ArrayList(value))
    is Array<*> -> JsonArray(value.toMutableList())
    else -> null
}

/** Objects become JsonObject, arrays ArrayList, integral numbers Long, other numbers Double. */
internal fun fromKotlinx(element: kotlinx.serialization.json.JsonElement): Any? = when (element) {
    is JsonNull -> null
    is JsonPrimitive -> when {
        element.isString -> element.content
        element.booleanOrNull != null -> element.booleanOrNull
        else -> element.content.toLongOrNull() ?: element.content.toDouble()
    }
    is kotlinx.serialization.json.JsonObject -> JsonObject().also { o -> element.forEach { (k, v) -> o.raw()[k] = fromKotlinx(v) } }
    is kotlinx.serialization.json.JsonArray -> element.mapTo(ArrayList()) { fromKotlinx(it) }
}

/** Values that are no JSON (state holders, callbacks the app keeps in an object) are left out of the text. */
internal fun toKotlinx(value: Any?): kotlinx.serialization.json.JsonElement = when (value) {
    null -> JsonNull
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Enum<*> -> JsonPrimitive(value.name)
    is JsonElement -> toKotlinx(value.value())
    is JsonObject -> toKotlinx(value.raw())
    is JsonArray -> toKotlinx(value.raw())
    is Map<*, *> -> buildJsonObject { value.forEach { (k, v) -> if (isJson(v)) put(k.toString(), toKotlinx(v)) } }
    is Iterable<*> -> buildJsonArray { value.forEach { if (isJson(it)) add(toKotlinx(it)) } }
    is Array<*> -> toKotlinx(value.toList())
    else -> JsonNull
}

private fun isJson(value: Any?): Boolean = when (value) {
    null, is String, is Number, is Boolean, is Enum<*>, is JsonElement, is JsonObject, is JsonArray,
    is Map<*, *>, is Iterable<*>, is Array<*> -> true
    else -> false
}
