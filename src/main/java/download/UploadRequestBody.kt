/*
 * Streams an in-memory byte array as an OkHttp request body in 2048-byte chunks and reports start,
 * progress and finish to an UploadCallback.
 */
package download

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class UploadRequestBody(private val bytes: ByteArray, private val callback: UploadCallback, private val mediaType: MediaType) : RequestBody() {

    companion object {
    }

    override fun contentLength(): Long {
        return bytes.size.toLong()
    }

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun writeTo(sink: BufferedSink) {
        val fileLength = bytes.size.toLong()
        val buffer = ByteArray(2048)
        val byteArrayInputStream = bytes.inputStream()
        var uploaded: Long = 0
        byteArrayInputStream.use { input ->
            callback.onStart()
            var read = 0
            while (input.read(buffer).also { read = it } != -1) {
                // Progress is reported before the chunk is counted: 5000 bytes give calls with 0,
                // 2048 and 4096, and the full length is never reported.
                callback.onProgress(uploaded, fileLength)
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
            }
        }
        // Runs after the input stream is closed; if a sink write throws, neither this nor any
        // later progress call happens.
        callback.onFinish()
    }
}
