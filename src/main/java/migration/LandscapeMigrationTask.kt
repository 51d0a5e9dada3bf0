/*
 * doRun finds or creates the "my" folder and copies each top-level source folder into it. The copy
 * is recursive, and each source folder is deleted right after its own copy. Any IOException stops
 * the run and sets error, so folders moved before it stay moved and the rest wait for another run.
 * isNeeded tells callers whether such a run has anything to do.
 */
package migration

import androidx.documentfile.provider.DocumentFile
import app.util.AppContext
import app.util.Logger
import java.io.File
import java.io.IOException
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import saf.SafSupport
import yo.lib.mp.model.Disk
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

/**
 * Moves the landscapes the user made into the storage folder once one is chosen: each landscape
 * folder of the app's own storage is copied into the storage folder's "my" folder and then
 * deleted.
 */
class LandscapeMigrationTask : Task() {
    override fun doRun() {
        try {
            // A null folder is turned into an IOException, so it lands in the same error path.
            val target = YoStorage.landscapeStorage.findOrCreateDir(LandscapeStorage.StorageDirType.MY)
                ?: throw IOException("Problem accessing my dir")
            for (dir in sourceDirs()) {
                copyDir(dir, target)
                // Deleted only after its copy returned without throwing, so a failed copy keeps
                // the source.
                dir.deleteRecursively()
                Logger.info("LandscapeMigrationTask", "moved ${dir.name}")
            }
        } catch (e: IOException) {
            // The remaining folders are left in place for a later run.
            error = RsError("LandscapeMigration", "Problem moving landscapes: ${e.message}")
        }
    }

    private fun copyDir(dir: File, parent: DocumentFile) {
        // An existing folder of the same name is reused, so a rerun merges into it.
        val copy = parent.findFile(dir.name) ?: parent.createDirectory(dir.name)
            ?: throw IOException("Can't create ${dir.name}")
        val resolver = AppContext.context.contentResolver
        // A null listing counts as an empty folder.
        for (file in dir.listFiles() ?: emptyArray()) {
            if (file.isDirectory) {
                copyDir(file, copy)
                continue
            }
            // An existing file is reused, and mode "wt" truncates it before writing.
            val target = copy.findFile(file.name) ?: copy.createFile("application/octet-stream", file.name)
                ?: throw IOException("Can't create ${file.name}")
            val stream = resolver.openOutputStream(target.uri, "wt") ?: throw IOException("Can't write ${target.uri}")
            // use closes both streams, even when the copy throws.
            stream.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
    }

    companion object {
        private fun sourceDirs(): List<File> {
            val root = File(Disk.getStorageDirPath(Disk.STORAGE_DIR_AUTHOR_LANDSCAPES))
            // Only folders are moved; loose files at the root are skipped, and a missing root
            // gives an empty list.
            return root.listFiles()?.filter { it.isDirectory } ?: emptyList()
        }

        /**
         * True when a storage folder is chosen and landscapes are still kept in the app's own
         * storage.
         */
        @JvmStatic
        fun isNeeded(): Boolean {
            // The folder is listed only when storage access is available and the storage is
            // initialized.
            return SafSupport.isAvailable() && YoStorage.landscapeStorage.isInitialized && sourceDirs().isNotEmpty()
        }
    }
}
