/*
 * Base of the service answers: keeps the parsed object so that subclasses can read their own
 * fields from it.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * An answer of the commenter service; it succeeded when its "success" field is true.
 */
abstract class CommenterResponse(protected val json: JsonObject) {
    /**
     * A missing "success" field counts as failure.
     */
    fun isSuccess(): Boolean = JsonUtil.getBoolean(json, "success", false)
}
