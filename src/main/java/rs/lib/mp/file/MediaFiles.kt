/*
 * isImageMimeType checks only the image/ prefix. isImage matches the uri path's extension
 * case-insensitively, so PHOTO.JPG counts, and returns false without a path or an extension.
 */
package rs.lib.mp.file

import android.net.Uri

/**
 * Tells pictures from other files by mime type or by file extension.
 */
object MediaFiles {
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")

    @JvmStatic
    fun isImageMimeType(mimeType: String?): Boolean {
        return mimeType != null && mimeType.startsWith("image/")
    }

    @JvmStatic
    fun isImage(uri: Uri): Boolean {
        val path = uri.path ?: return false
        val extension = FileUtil.getExtension(path) ?: return false
        return extension.lowercase() in IMAGE_EXTENSIONS
    }
}
