/*
 * A task that zips one landscape folder into the shared folder of the app cache, naming the zip
 * after the folder. loadedFile stays null until the zip is written and closed.
 */
package sharing

import app.util.AppContext
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeInfo
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs a landscape folder into one zip file in the app's cache, ready to be shared.
 */
class LandscapeShareLoader(private val landscapeInfo: LandscapeInfo) : Task() {
    private var file: File? = null

    fun loadedFile(): File? = file

    override fun doRun() {
        val path = landscapeInfo.localPath?.removePrefix("file://")
        val dir = if (path == null) null else File(path)
        // A missing path, or a path that is not a folder, ends the task with an error and writes
        // nothing.
        if (dir == null || !dir.isDirectory) {
            errorFinishThreadSafe(RsError("Landscape folder missing, id=" + landscapeInfo.id))
            return
        }
        val outDir = File(AppContext.context.cacheDir, "shared")
        outDir.mkdirs()
        val out = File(outDir, dir.name + ".zip")
        // Only files become entries, named by their path relative to the folder, so subfolders
        // keep their layout and empty folders are left out.
        ZipOutputStream(out.outputStream()).use { zip ->
            dir.walkTopDown().filter { it.isFile }.forEach { f ->
                zip.putNextEntry(ZipEntry(f.relativeTo(dir).path))
                f.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        file = out
    }
}
