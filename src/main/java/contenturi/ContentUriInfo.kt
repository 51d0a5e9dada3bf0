/*
 * Classifies a content uri by the lowercased last path segment it is built with, matching on
 * file-name endings only.
 */
package contenturi

import android.net.Uri

/**
 * What a content uri holds, told by the name of the file it ends in.
 */
class ContentUriInfo(val uri: Uri, private val fileName: String) {
    fun isLandscape(): Boolean = fileName.endsWith(".yla")

    fun isImage(): Boolean = IMAGE_EXTENSIONS.any { fileName.endsWith(it) }

    private companion object {
        val IMAGE_EXTENSIONS = listOf(".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp", ".heic")
    }
}
