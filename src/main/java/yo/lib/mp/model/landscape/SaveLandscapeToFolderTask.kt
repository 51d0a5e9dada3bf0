/*
 * Turns the settings made on the task before it starts into a chain of child save tasks, built in
 * doInit and run one after another. Callers set includeNomediaFile, maskPng and the photo first,
 * because doInit reads them only once. The repository does each write into the folder named by
 * landscapeId. For a photo landscape with no info yet, doInit makes and applies that info before
 * the manifest lookup runs.
 */
package yo.lib.mp.model.landscape

import landscapetools.LandscapeIdTools
import rs.lib.mp.task.CompositeTask

/**
 * Saves what the landscape editor has for the landscape folder [getLandscapeId] when started: the
 * photo and the mask when given, an empty ".nomedia" file when asked (so the gallery does not list
 * the folder's photo), and the landscape's manifest when its info is known. A photo for a landscape
 * that has no info yet is a new landscape made from a photo: its info is made then. The files are
 * written one after another through the repository.
 */
class SaveLandscapeToFolderTask(
    private val repository: LandscapeDiskRepository,
    private val landscapeId: String
) : CompositeTask() {
    /**
     * Off by default, so no ".nomedia" file is written unless the caller turns this on before
     * start.
     */
    var includeNomediaFile = false
    /**
     * PNG bytes of the mask; null skips the mask file.
     */
    var maskPng: ByteArray? = null
    /**
     * JPEG bytes of the photo, set only through setPhotoJpg; null skips both the photo file and
     * the making of new info.
     */
    private var photoJpg: ByteArray? = null

    init {
        // The name carries the id, so saves for different folders can be told apart.
        name = "SaveLandscapeToFolderTask, $landscapeId"
    }

    fun getLandscapeId(): String = landscapeId

    fun setPhotoJpg(bytes: ByteArray?) {
        photoJpg = bytes
    }

    override fun doInit() {
        if (includeNomediaFile) {
            // A zero-length byte array, because the file only has to exist. Every step is added
            // with the same false flag and "successive" mode, so the order of these add calls is
            // the order of the writes: .nomedia, photo, mask, manifest.
            add(repository.saveFile(landscapeId, ByteArray(0), NOMEDIA_FILE_NAME, "application/octet-stream"), false, "successive")
        }
        photoJpg?.let { add(repository.saveFile(landscapeId, it, LandscapeIdTools.PHOTO_FILE_NAME, "image/jpeg"), false, "successive") }
        maskPng?.let { add(repository.saveFile(landscapeId, it, LandscapeIdTools.MASK_FILE_NAME, "image/png"), false, "successive") }
        // Info is made only for a photo with no info yet. A known landscape keeps its info, and a
        // mask alone never makes info.
        if (photoJpg != null && LandscapeInfoCollection.getOrNull(landscapeId) == null) {
            val info = LandscapeInfo(landscapeId)
            // The local path is the id itself, the folder the files go to.
            info.setLocalPath(landscapeId)
            info.setManifest(LandscapeManifest().also { it.type = "picture" })
            info.apply()
        }
        // The info is looked up again after the step above rather than reusing the first lookup's
        // result. With no info, no manifest is written.
        LandscapeInfoCollection.getOrNull(landscapeId)?.let {
            // The manifest is serialized now, in doInit, so later changes to the info do not reach
            // the saved file.
            add(repository.saveFile(landscapeId, MANIFEST_FILE_NAME, it.manifest.serializeToString()), false, "successive")
        }
    }

    companion object {
        const val NOMEDIA_FILE_NAME = ".nomedia"
        const val MANIFEST_FILE_NAME = "landscape.ywlj"
    }
}
