/*
 * Wraps an OkHttp response body so that every read through its source reports progress. Reads pass
 * through a counting forwarding source. Each read posts a bytes-read and total update to the
 * optional ProgressTask on the main thread pool, and calls the optional callback with a
 * percentage.
 */
package download

import app.util.Logger
import app.util.getMainThreadPool
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import rs.lib.mp.task.ProgressTask

internal class ProgressResponseBody(
    private val progressListener: ProgressTask?,
    private val responseBody: ResponseBody,
    private val onProgress: ((Int) -> Unit)? = null
) :
    ResponseBody() {
    /**
     * Lazy, so the single wrapped source is created on first use and every later source() call
     * returns the same buffered stream with one shared count.
     */
    private val bufferedSource: BufferedSource by lazy {
        wrapSource(responseBody.source()).buffer()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        return bufferedSource
    }

    private fun wrapSource(source: Source): Source {
        return ProgressSource(source)
    }

    private inner class ProgressSource(source: Source) : ForwardingSource(source) {
        var bytesRead = 0
            private set

        override fun read(sink: Buffer, byteCount: Long): Long {
            val result = super.read(sink, byteCount)
            // The final -1 read adds nothing to the count but still sends a report.
            if (result != -1L) {
                bytesRead += result.toInt()
            }
            progressListener?.let {
                // bytesRead is read when the posted task runs, not when it was posted, so the
                // value shown may be ahead of this read.
                getMainThreadPool().post {
                    Logger.i("main-progress $bytesRead/${contentLength()}")
                    it.progress(bytesRead, contentLength().toInt())
                }
            }
            // For example, 2500 of 10000 bytes read gives 25.
            val progress = (bytesRead / contentLength().toFloat() * 100).toInt()
            onProgress?.invoke(progress)
            return result
        }
    }
}
