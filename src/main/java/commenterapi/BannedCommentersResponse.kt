/*
 * Wraps a commenter-service answer and reads its banned commenters through the shared list parser
 * of CommenterDto.
 */
package commenterapi

import kotlinx.serialization.json.JsonObject

/**
 * The shadow-banned commenters.
 */
class BannedCommentersResponse private constructor(json: JsonObject) : CommenterResponse(json) {
    fun getCommenters(): List<CommenterDto> = CommenterDto.listFrom(json)

    companion object {
        fun fromJson(json: JsonObject): BannedCommentersResponse = BannedCommentersResponse(json)
    }
}
