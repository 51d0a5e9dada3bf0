/*
 * Checks whether a landscape name is taken by looking for its encoded file name in a
 * per-storage-type directory, which is created on construction if absent.
 */
package melvadex

import app.util.AppContext
import java.io.File
import landscapetools.LandscapeIdTools

internal class DirLandscapeNames(storageType: Int) : LandscapeNameChecker {
        private val dir: File

        init {
            dir = File(LandscapeIdTools(AppContext.context).dirPath(storageType))
            // Throws when the directory is missing and mkdirs fails, so no instance exists without
            // its directory.
            if (!dir.exists() && !dir.mkdirs()) {
                throw Exception("Problem accessing my dir")
            }
        }

        override fun hasLandscape(landscapeName: String): Boolean {
            val fileName = LandscapeIdTools.fileNameEncoder.encode(landscapeName)
            return File(dir, fileName).exists()
        }
}
