/*
 * Wraps another OkHttp request body, passing its length and type through unchanged. It writes the
 * body through a forwarding sink that counts how many bytes pass to the real sink.
 */
package download

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class CountingRequestBody constructor(private val delegate: RequestBody, listener: ProgressListener) :
    RequestBody() {
    interface ProgressListener {
    }

    private val listener: ProgressListener? = null
    private var countingSink: CountingSink? = null

    private fun getListener(): ProgressListener? {
        return listener
    }

    override fun contentLength(): Long {
        return delegate.contentLength()
    }

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // A new counting sink is made on every write, so a retried request starts counting from
        // zero.
        countingSink = CountingSink(sink)
        // The buffer around the counting sink has to be flushed after the delegate writes, or
        // bytes still held in it would never reach the real sink.
        val bufferedSink = countingSink!!.buffer()
        delegate.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    inner class CountingSink constructor(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0

        override fun write(source: Buffer, byteCount: Long) {
            if (bytesWritten == 0L) {
                getListener()
            }
            super.write(source, byteCount)
            // Flushing after each chunk pushes it on to the underlying sink straight away.
            flush()
            // The count grows after each write, for example to 16384 after two 8192-byte writes;
            // when the delegate's length is -1 (unknown), the count never equals it.
            bytesWritten += byteCount
            getListener()
            if (bytesWritten == contentLength()) {
                getListener()
            }
        }
    }
}
