package download

import android.net.Uri
import codec.StringDecoder

/**
 * Helpers for decoding values and handling URL strings.
 */
object UrlUtils {
    /**
     * Returns null when decoding throws instead of passing the exception on.
     */
    fun decodeBytes(value: String): ByteArray? {
        var bytes: ByteArray? = null
        try {
            bytes = StringDecoder.decode(value)
        } catch (ignore: Exception) {
        }
        return bytes
    }

    fun encode2(value: String): String {
        return Uri.encode(value)
    }

    /**
     * The value of the query parameter [name], decoded; null when the url has none.
     */
    fun getParam(url: String, name: String): String? {
        return Uri.parse(url).getQueryParameter(name)
    }

    fun getLastSegment(uri: String): String {
        // Throws IllegalStateException for a URI with no path segment.
        return checkNotNull(Uri.parse(uri).lastPathSegment)
    }
}
