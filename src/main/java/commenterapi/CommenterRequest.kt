/*
 * Builds the JSON body {"token": ...} for the commenter calls that need only the signed-in
 * commenter's token.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A request made in the name of the signed-in commenter.
 */
class CommenterRequest(val token: String) {
    fun toJson(): JsonObject = buildJsonObject {
        put("token", token)
    }
}
