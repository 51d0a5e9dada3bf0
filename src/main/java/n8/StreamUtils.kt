/*
 * Reads a stream to text; use closes the reader and the stream even when reading throws.
 */
package n8

import java.io.InputStream

object StreamUtils {
    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    @JvmStatic
    fun readToString(stream: InputStream): String? {
        return stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
