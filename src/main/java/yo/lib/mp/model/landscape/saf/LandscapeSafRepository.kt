/*
 * Writes and removes landscape folders through the storage access framework. Here a landscape id
 * is the folder's tree uri as a string, parsed back with Uri.parse on every call. A write finds or
 * creates the named document and then overwrites it; failures reach the caller as IOException.
 */
package yo.lib.mp.model.landscape.saf

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.util.AppContext
import java.io.IOException
import yo.lib.mp.model.landscape.AcquireNewLandscapeIdTask
import yo.lib.mp.model.landscape.LandscapeDiskRepository

/**
 * Landscapes kept in the folder the user granted through the storage access framework.
 */
class LandscapeSafRepository : LandscapeDiskRepository() {
    override fun acquireNewId(): AcquireNewLandscapeIdTask = AcquireNewSafLandscapeIdTask()

    override fun removeFolder(landscapeId: String) {
        // An id that gives no document tree is skipped quietly, and so is a folder that no longer
        // exists; only a failed delete throws.
        val dir = DocumentFile.fromTreeUri(AppContext.context, Uri.parse(landscapeId)) ?: return
        if (dir.exists() && !dir.delete()) throw IOException("Can't delete $landscapeId")
    }

    override fun writeFile(landscapeId: String, fileName: String, bytes: ByteArray, mimeType: String) {
        val context = AppContext.context
        val dir = DocumentFile.fromTreeUri(context, Uri.parse(landscapeId))
            ?: throw IOException("No landscape folder $landscapeId")
        // An existing file of that name is reused, so saving twice overwrites it instead of adding
        // a second document. The mime type matters only when the file is created.
        val file = dir.findFile(fileName) ?: dir.createFile(mimeType, fileName)
            ?: throw IOException("Can't create $fileName")
        // Mode "wt" opens the file for writing with truncation, so shorter new content leaves none
        // of the old bytes behind.
        val stream = context.contentResolver.openOutputStream(file.uri, "wt")
            ?: throw IOException("Can't write ${file.uri}")
        // use closes the stream even when write throws.
        stream.use { it.write(bytes) }
    }
}
