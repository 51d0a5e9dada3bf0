/*
 * Turns malformed text into null instead of an exception; the text "null" gives JsonNull.
 */
package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement

/**
 * The JSON tree of this text, or null when the text is not JSON.
 */
fun String.parseJson(): JsonElement? = try {
    JsonUtil.parse(this)
} catch (e: SerializationException) {
    null
}
