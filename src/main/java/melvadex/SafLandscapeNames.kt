/*
 * Checks whether a landscape name is taken by looking up its encoded file name in the MY directory
 * of the SAF landscape storage, which is found or created on construction.
 */
package melvadex

import landscapetools.LandscapeIdTools
import storage.StorageDir
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

internal class SafLandscapeNames : LandscapeNameChecker {
    /**
     * Construction throws when the directory can be neither found nor created.
     */
    private val folder: StorageDir =
        (YoStorage.landscapeStorage.findOrCreateDir(LandscapeStorage.StorageDirType.MY)
            ?: throw Exception("Problem accessing my dir"))

    override fun hasLandscape(landscapeName: String): Boolean {
        val fileName = LandscapeIdTools.fileNameEncoder.encode(landscapeName)
        return folder.findFile(fileName) != null
    }
}
