/*
 * Sends each commenter-service call as a JSON POST to the matching Contract URL and wraps the
 * parsed answer object in its response type. All four public calls go through post, which builds a
 * fresh body from the request class, runs it synchronously on the shared HTTP client and turns
 * every transport failure into null. Callers then check isSuccess for failures that the service
 * itself reports.
 */
package commenterclient

import commenterapi.BlockedCommentersResponse
import commenterapi.CommenterRequest
import commenterapi.CommentsRequest
import commenterapi.CommentsResponse
import commenterapi.NewCommentRequest
import commenterapi.UnblockCommenterRequest
import download.HttpClientFactory
import java.io.IOException
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rs.lib.mp.json.JsonUtil

/**
 * Blocking calls to the commenter service; run them off the main thread. Each gives null when the
 * request fails or the answer is not a JSON object.
 */
class CommenterClient {
    fun fetchBlockedCommenters(token: String): BlockedCommentersResponse? {
        return post(Contract.blockedListUrl(), CommenterRequest(token).toJson())?.let { BlockedCommentersResponse.fromJson(it) }
    }

    /**
     * Unblocks the commenter with the id; the answer holds the remaining blocked commenters.
     */
    fun unblock(token: String, commenterId: String): BlockedCommentersResponse? {
        return post(Contract.unblockUrl(), UnblockCommenterRequest(token, commenterId).toJson())?.let { BlockedCommentersResponse.fromJson(it) }
    }

    fun fetchComments(landscapeId: String): CommentsResponse? {
        // This call needs no token; the body holds only the landscape id.
        return post(Contract.commentListUrl(), CommentsRequest(landscapeId).toJson())?.let { CommentsResponse.fromJson(it) }
    }

    /**
     * Posts text as a new comment on the landscape; the answer holds the landscape's comments with it.
     */
    fun postComment(token: String, landscapeId: String, text: String): CommentsResponse? {
        return post(Contract.newCommentUrl(), NewCommentRequest(token, landscapeId, text).toJson())?.let { CommentsResponse.fromJson(it) }
    }

    /**
     * Gives null for a non-2xx status, a missing body or an IOException; a malformed url throws
     * from Request.Builder before the try and reaches the caller.
     */
    private fun post(url: String, body: JsonObject): JsonObject? {
        val request = Request.Builder()
            .url(url)
            .post(JsonUtil.stringify(body).toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        return try {
            // use closes the response on every path, including the early return for a failed
            // status.
            HttpClientFactory.getClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                response.body?.string()?.let { JsonUtil.parseObject(it) }
            }
        } catch (e: IOException) {
            null
        }
    }
}
