/*
 * Builds the JSON body of an unblock call from the signed-in commenter's token and the id of the
 * commenter to unblock.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Asks to lift the block on the commenter with [commenterId].
 */
class UnblockCommenterRequest(val token: String, val commenterId: String) {
    fun toJson(): JsonObject = buildJsonObject {
        put("token", token)
        put("commenterId", commenterId)
    }
}
