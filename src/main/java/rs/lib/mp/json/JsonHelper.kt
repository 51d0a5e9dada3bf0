/*
 * Walks a kotlinx JSON tree one path segment at a time through JsonUtil.getElement, then casts the
 * result to the wanted kind. The put methods write entries into a mutable map of elements.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads JSON trees by path: "sky/clouds" is the member "clouds" of the member "sky". A missing
 * member, a null or a value of another kind reads as null.
 */
object JsonHelper {
    @JvmStatic
    fun getObject(element: JsonElement?, path: String): JsonObject? = find(element, path) as? JsonObject

    @JvmStatic
    fun getArray(element: JsonElement?, path: String): JsonArray? = find(element, path) as? JsonArray

    /**
     * Any primitive reads as its text: a number 5 gives "5" and true gives "true".
     */
    @JvmStatic
    fun getString(element: JsonElement?, path: String): String? = (find(element, path) as? JsonPrimitive)?.content

    /**
     * A null value removes the key.
     */
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) = JsonUtil.putString(map, key, value)

    @JvmStatic
    fun putObject(map: MutableMap<String, JsonElement>, key: String, value: JsonObject) {
        map[key] = value
    }

    private fun find(element: JsonElement?, path: String): JsonElement? {
        var current = element
        // Each segment needs an object to step into: for "sky/clouds" with sky an array, the step
        // fails and the whole path reads null. An empty path looks up the key "".
        for (key in path.split('/')) {
            current = JsonUtil.getElement(current, key) ?: return null
        }
        return current
    }
}
