/*
 * Turns a url string into a ContentUriInfo when it has the content scheme and a last path segment.
 */
package contenturi

import android.net.Uri
import java.util.Locale

object ContentUriParser {
    /**
     * The info of a content uri that names a file; null for other uris.
     */
    @JvmStatic
    fun parse(url: String): ContentUriInfo? {
        val uri = Uri.parse(url)
        if (uri.scheme != "content") return null
        val segment = uri.lastPathSegment ?: return null
        // Locale.US keeps lowercasing the same under every device locale, so "PHOTO.JPG" always
        // becomes "photo.jpg".
        return ContentUriInfo(uri, segment.lowercase(Locale.US))
    }
}
