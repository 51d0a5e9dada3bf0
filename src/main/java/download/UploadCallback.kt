/*
 * Callback interface with no default methods; every implementation must handle all three events.
 */
package download

/**
 * Told about an upload's progress by [UploadRequestBody]: start, bytes sent of the total, finish.
 */
interface UploadCallback {
    fun onStart()

    fun onProgress(uploaded: Long, total: Long)

    fun onFinish()
}
