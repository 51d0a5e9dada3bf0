/*
 * Reads the ML server's task status JSON into a value object. The object pairs the wait time and
 * status text with InferenceTaskParams, built from the file id and task id.
 */
package yo.lib.mp.model.server.ml

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

/**
 * The ML server's answer while a sky mask is not ready: the task's ids, its [status] ("failed"
 * when the inference failed, with [errorCode]) and how long to wait before asking again, in ms.
 */
data class SkyMaskInferenceTaskStatus(
    val processingTime: Long,
    val taskParams: InferenceTaskParams,
    val status: String?,
    val errorCode: String?
) {
    companion object {
        /**
         * Null when the task or file id is missing.
         */
        @JvmStatic
        fun parseJson(json: JsonElement?): SkyMaskInferenceTaskStatus? {
            val fileId = JsonUtil.getString(json, "file_id") ?: return null
            // task_id counts only when its text parses as a Long; "12a" drops the whole status.
            val taskId = JsonUtil.getString(json, "task_id")?.toLongOrNull() ?: return null
            // Parsed as a decimal and truncated, so "1500.7" gives 1500. A missing or unreadable
            // time gives 0.
            val processingTime = JsonUtil.getString(json, "processing_time")?.toDoubleOrNull()?.toLong() ?: 0L
            return SkyMaskInferenceTaskStatus(
                processingTime,
                InferenceTaskParams(fileId, taskId),
                JsonUtil.getString(json, "status"),
                JsonUtil.getString(json, "error_code")
            )
        }
    }
}
