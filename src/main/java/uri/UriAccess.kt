/*
 * Tells whether a uri can be read: non-file schemes by opening a stream, file uris by checking the
 * file on disk.
 */
package uri

import android.app.Activity
import android.net.Uri
import java.io.File

object UriAccess {
    /**
     * The app can read the file the uri names; content uris are read through their provider.
     */
    @JvmStatic
    fun canRead(activity: Activity, uri: Uri): Boolean {
        if (uri.scheme != "file") {
            // A null stream or any thrown exception counts as unreadable; a stream that does open
            // is closed at once by use.
            return try {
                activity.contentResolver.openInputStream(uri)?.use { true } ?: false
            } catch (e: Exception) {
                false
            }
        }
        val path = uri.path ?: return false
        return File(path).canRead()
    }
}
