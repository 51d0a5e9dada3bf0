/*
 * Builds the JSON body for listing a landscape's comments; it carries only the landscape id and no
 * token.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Asks for the comments of the landscape with [landscapeId].
 */
class CommentsRequest(val landscapeId: String) {
    fun toJson(): JsonObject = buildJsonObject {
        put("landscapeId", landscapeId)
    }
}
