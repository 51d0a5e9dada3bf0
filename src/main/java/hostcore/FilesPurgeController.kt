/*
 * purge deletes every entry in the cache folder, going into folders depth first, and logs how many
 * top-level entries were removed.
 */
package hostcore

import app.util.AppContext
import app.util.Logger
import java.io.File

/**
 * Deletes the app's temporary files: what is left in the cache folder from shares, downloads and
 * photo imports. The host runs it once saves have gone quiet.
 */
class FilesPurgeController {
    fun purge() {
        val dir = AppContext.context.cacheDir ?: return
        var count = 0
        // listFiles gives null for a folder that is missing or unreadable, and then nothing is
        // deleted.
        dir.listFiles()?.forEach { file ->
            if (deleteTree(file)) count++
        }
        Logger.info("FilesPurgeController.purge(), deleted=$count")
    }

    private fun deleteTree(file: File): Boolean {
        if (file.isDirectory) {
            // Children go first, because File.delete fails on a folder that is not empty.
            file.listFiles()?.forEach { deleteTree(it) }
        }
        // The count grows only when this top-level entry itself is gone. A folder that keeps any
        // child stays, and it is not counted.
        return file.delete()
    }
}
