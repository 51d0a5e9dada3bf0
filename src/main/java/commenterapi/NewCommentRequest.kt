/*
 * Builds the JSON body of a new comment: the commenter's token, the landscape id and the text,
 * each a string field of the same name.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Posts [text] as a new comment on the landscape with [landscapeId], in the name of the signed-in
 * commenter.
 */
class NewCommentRequest(val token: String, val landscapeId: String, val text: String) {
    fun toJson(): JsonObject = buildJsonObject {
        put("token", token)
        put("landscapeId", landscapeId)
        put("text", text)
    }
}
