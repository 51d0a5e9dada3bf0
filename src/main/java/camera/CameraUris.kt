/*
 * Makes a content uri for a new photo file under the app's external pictures folder, to hand to
 * the camera intent.
 */
package camera

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File

object CameraUris {
    private const val FILE_PROVIDER_AUTHORITY = "yo.free.fileprovider"

    /**
     * A new file in the app's pictures folder for the camera to write to, shared through the app's
     * file provider (the authority the manifest declares); null when there is no external storage.
     */
    @JvmStatic
    fun createOutputUri(context: Context): Uri? {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        if (!dir.exists() && !dir.mkdirs()) return null
        // The millisecond clock in the name tells each photo's file apart from earlier ones; only
        // the path is made here, and the camera app writes the file itself.
        val file = File(dir, "photo_" + System.currentTimeMillis() + ".jpg")
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
    }
}
