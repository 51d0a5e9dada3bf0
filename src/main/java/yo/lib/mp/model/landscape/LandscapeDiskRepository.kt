/*
 * Base for landscape storage that turns two abstract file operations into tasks. Subclasses supply
 * removeFolder and writeFile, which may throw IOException. saveFile and deleteLandscape run those
 * operations in doRun and turn that exception into the task's RsError instead of letting it
 * escape. The text overload of saveFile encodes as UTF-8 and forwards with a generic binary mime
 * type. acquireNewId is left wholly to subclasses.
 */
package yo.lib.mp.model.landscape

import java.io.IOException
import rs.lib.mp.RsError
import rs.lib.mp.task.Task

/**
 * Where the landscapes the user makes are stored.
 */
abstract class LandscapeDiskRepository {
    /**
     * A task that finds a name and an id for a new landscape.
     */
    abstract fun acquireNewId(): AcquireNewLandscapeIdTask

    /**
     * A task that writes the text as the file of that name in the landscape's folder.
     */
    fun saveFile(landscapeId: String, fileName: String, text: String): Task =
        saveFile(landscapeId, text.toByteArray(Charsets.UTF_8), fileName, "application/octet-stream")

    /**
     * A task that writes the bytes as the file of that name in the landscape's folder, replacing
     * the file that is there; it fails when the folder cannot be written.
     */
    fun saveFile(landscapeId: String, bytes: ByteArray, fileName: String, mimeType: String): Task =
        object : Task() {
            override fun doRun() {
                try {
                    writeFile(landscapeId, fileName, bytes, mimeType)
                } catch (e: IOException) {
                    // The message carries the file name and the exception's message. Other
                    // exception types are not caught here.
                    error = RsError("saveFile", "Problem saving $fileName: ${e.message}")
                }
            }
        }

    /**
     * A task, named by the landscape id, that removes the landscape's folder with its files; it
     * fails when the folder stays.
     */
    fun deleteLandscape(landscapeId: String): Task =
        object : Task() {
            override fun doRun() {
                try {
                    removeFolder(landscapeId)
                } catch (e: IOException) {
                    error = RsError("deleteLandscape", "Problem deleting $landscapeId: ${e.message}")
                }
            }
        }.also { it.name = landscapeId }

    @Throws(IOException::class)
    protected abstract fun removeFolder(landscapeId: String)

    @Throws(IOException::class)
    protected abstract fun writeFile(landscapeId: String, fileName: String, bytes: ByteArray, mimeType: String)
}
