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
        val file = if (uri.pathSegments.firstOrNull() == "tree") {
            DocumentFile.fromTreeUri(context, uri)
        } else {
            DocumentFile.fromSingleUri(context, uri)
        }
        return file != null && file.isDirectory
    }
}
