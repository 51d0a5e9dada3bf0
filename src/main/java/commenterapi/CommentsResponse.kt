/*
 * Wraps the answer of the comment-list and new-comment calls and turns its "comments" array into
 * CommentItem values for the list screen.
 */
package commenterapi

import comments.CommentItem
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * The comments of a landscape, in the order the service gives them.
 */
class CommentsResponse private constructor(json: JsonObject) : CommenterResponse(json) {
    /**
     * The entries of the "comments" array; an entry without an id is skipped.
     */
    fun getComments(): List<CommentItem> {
        // Without a "comments" array the list is empty, even when the answer reports success.
        val array = JsonUtil.getArray(json, "comments") ?: return emptyList()
        return array.mapNotNull { e: JsonElement ->
            val id = JsonUtil.getString(e, "id") ?: return@mapNotNull null
            // A missing name or text becomes an empty string; for example {"id":"3","text":"Hi"}
            // gives an item with the name "".
            CommentItem(id, JsonUtil.getString(e, "name", ""), JsonUtil.getString(e, "text", ""))
        }
    }

    companion object {
        fun fromJson(json: JsonObject): CommentsResponse = CommentsResponse(json)
    }
}
