/*
 * Wraps one Json instance for parsing and encoding and offers lenient typed readers over element
 * trees. Every reader goes through getElement, so a non-object, a missing key and an explicit JSON
 * null all look the same. Typed readers then convert the primitive's text and fall back to the
 * default when it does not convert. put* and setLong store JsonPrimitive values in element maps,
 * while ensureMap, setString and setInt work on plain maps of Kotlin values.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads and writes kotlinx-serialization JSON trees. Readers take any element and answer null (or
 * the given default) when it is not an object or the key is missing; a primitive of any kind reads
 * as its text.
 */
object JsonUtil {
    /**
     * Lets NaN and Infinity pass through parsing and encoding instead of throwing.
     */
    private val json = Json { allowSpecialFloatingPointValues = true }

    @JvmStatic
    fun parse(text: String): JsonElement = json.parseToJsonElement(text)

    /**
     * Malformed text still throws; null only comes back for valid JSON that is not an object.
     */
    @JvmStatic
    fun parseObject(text: String): JsonObject? = parse(text) as? JsonObject

    /**
     * Both stringify overloads have the same JVM signature, hence the JvmName on the second; a
     * call with a non-null element picks that one.
     */
    @JvmStatic
    fun stringify(element: JsonElement?): String? = element?.let { json.encodeToString(JsonElement.serializer(), it) }

    /**
     * A present element always gives its text.
     */
    @JvmStatic
    @JvmName("stringifyElement")
    fun stringify(element: JsonElement): String = json.encodeToString(JsonElement.serializer(), element)

    @JvmStatic
    fun toJsonString(element: JsonElement): String = json.encodeToString(JsonElement.serializer(), element)

    @JvmStatic
    fun getElement(element: JsonElement?, key: String): JsonElement? {
        val value = (element as? JsonObject)?.get(key)
        // An explicit JSON null counts as missing, so every typed reader returns its default for
        // it.
        return if (value is JsonNull) null else value
    }

    @JvmStatic
    fun getArray(element: JsonElement?, key: String): JsonArray? = getElement(element, key) as? JsonArray

    @JvmStatic
    fun getString(element: JsonElement?, key: String): String? = (getElement(element, key) as? JsonPrimitive)?.content

    @JvmStatic
    fun getString(element: JsonElement?, key: String, defaultValue: String): String = getString(element, key) ?: defaultValue

    @JvmStatic
    fun getStringOrNull(element: JsonElement?, key: String): String? = getString(element, key)

    /**
     * Only the exact texts "true" and "false" convert; "TRUE" or "1" give the default.
     */
    @JvmStatic
    fun getBoolean(element: JsonElement?, key: String, defaultValue: Boolean): Boolean =
        getString(element, key)?.toBooleanStrictOrNull() ?: defaultValue

    /**
     * Text such as "12.0", or a value past the Int range, gives the default rather than a
     * truncated number.
     */
    @JvmStatic
    fun getInt(element: JsonElement?, key: String, defaultValue: Int): Int = getString(element, key)?.toIntOrNull() ?: defaultValue

    /**
     * NaN when the key is missing or its value is not a number.
     */
    @JvmStatic
    fun getFloat(element: JsonElement?, key: String): Float = getString(element, key)?.toFloatOrNull() ?: Float.NaN

    @JvmStatic
    fun getLong(element: JsonElement?, key: String, defaultValue: Long): Long = getString(element, key)?.toLongOrNull() ?: defaultValue

    /**
     * A mutable copy of the object's entries; empty for anything else.
     */
    @JvmStatic
    fun toMap(element: JsonElement?): MutableMap<String, JsonElement> = LinkedHashMap((element as? JsonObject) ?: emptyMap())

    /**
     * A null value removes the key.
     */
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        if (value == null) map.remove(key) else map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        map[key] = JsonPrimitive(value)
    }

    @JvmStatic
    fun setLong(map: MutableMap<String, JsonElement>, key: String, value: Long) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * The map under [key], created and stored in [parent] when there is none.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun ensureMap(parent: MutableMap<String, Any?>, key: String): MutableMap<String, Any?> =
        parent[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { parent[key] = it }

    @JvmStatic
    fun setString(map: MutableMap<String, Any?>, key: String, value: String?) {
        // Unlike putString, this stores the value as a plain String, not a JsonPrimitive.
        if (value == null) map.remove(key) else map[key] = value
    }

    @JvmStatic
    fun setInt(map: MutableMap<String, Any?>, key: String, value: Int) {
        map[key] = value
    }
}
