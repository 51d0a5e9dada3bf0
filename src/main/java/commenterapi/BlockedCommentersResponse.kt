/*
 * Wraps a commenter-service answer and reads its blocked commenters; the client returns it for
 * both the blocked-list call and the unblock call.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject

/**
 * The commenters the signed-in commenter has blocked.
 */
class BlockedCommentersResponse private constructor(json: JsonObject) : CommenterResponse(json) {
    fun getCommenters(): List<CommenterDto> = CommenterDto.listFrom(json)

    companion object {
        fun fromJson(json: JsonObject): BlockedCommentersResponse = BlockedCommentersResponse(json)
    }
}
