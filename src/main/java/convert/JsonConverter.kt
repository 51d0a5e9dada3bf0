/*
 * Casts a parsed JSON element to an object; the library's jsonObject extension does the type check
 * and throws.
 */
package convert

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

object JsonConverter {
    /**
     * The element as a JSON object; throws IllegalArgumentException when it is none.
     */
    @JvmStatic
    fun toJsonObject(element: JsonElement): JsonObject = element.jsonObject
}
