/*
 * Answers questions about content and file URIs through DocumentFile and the ContentResolver of
 * AppContext.
 */
package yo.lib.mp.model.storage

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.util.AppContext

/**
 * What a content url points at.
 */
object UrlContent {
    /**
     * True when the content url names a folder (a tree or a directory document).
     */
    @JvmStatic
    fun isDirectory(url: String): Boolean {
        val uri = Uri.parse(url)
        val context = AppContext.context
        // URIs whose first path segment is "tree" go to fromTreeUri; all others are treated as
        // single documents.
        val file = if (uri.pathSegments.firstOrNull() == "tree") {
            DocumentFile.fromTreeUri(context, uri)
        } else {
            DocumentFile.fromSingleUri(context, uri)
        }
        return file != null && file.isDirectory
    }

    /**
     * The bytes behind a file or content uri, null when they cannot be read.
     */
    @JvmStatic
    fun loadBytes(uri: Uri): ByteArray? = try {
        // The whole content is read into memory, and use closes the stream. A null stream or any
        // exception gives null.
        AppContext.context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: Exception) {
        null
    }
}
