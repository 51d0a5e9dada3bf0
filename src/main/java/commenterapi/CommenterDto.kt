/*
 * Holds one commenter's id and name, and parses the "commenters" array of an answer into a list of
 * them.
 */
package commenterapi

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * One commenter of a list answer.
 */
class CommenterDto(val id: String, val name: String) {
    companion object {
        /**
         * The entries of the "commenters" array; an entry without an id is skipped.
         */
        fun listFrom(json: JsonObject): List<CommenterDto> {
            val array = JsonUtil.getArray(json, "commenters") ?: return emptyList()
            return array.mapNotNull { e: JsonElement ->
                val id = JsonUtil.getString(e, "id") ?: return@mapNotNull null
                // An entry with an id but no name gets an empty name, and a missing array gives an
                // empty list.
                CommenterDto(id, JsonUtil.getString(e, "name", ""))
            }
        }
    }
}
