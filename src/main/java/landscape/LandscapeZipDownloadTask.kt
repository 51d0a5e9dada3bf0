/*
 * Fetches and unpacks a zip only when files are missing. doInit checks the listed files in the
 * local folder; if any is absent, it adds a download task followed by an unzip task. The unzip
 * task unpacks every entry of the downloaded file into the same folder, deletes the zip and checks
 * that every listed file now exists. Failures are reported through the unzip task's error.
 */
package landscape

import app.util.getDefaultSink
import download.DownloadTask
import java.io.File
import java.util.zip.ZipInputStream
import rs.lib.mp.RsError
import rs.lib.mp.file.DirectoryEntry
import rs.lib.mp.file.FileSystem
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.mp.model.appdata.AppdataServer

/**
 * Brings files of a landscape that comes with the app into its local folder ([localDir]): when one
 * of [setFiles] is missing there, the zip fileName_index.zip is downloaded from the landscape's
 * folder on the landscape server and unpacked.
 */
class LandscapeZipDownloadTask(landscape: Landscape, val fileName: String, private val index: Int) : CompositeTask() {
    private val nativePath = AppdataServer.resolveNativeLandscapePath(landscape.getInfo().id)

    val localDir = DirectoryEntry(FileSystem.localRoot, "appdata/landscape/$nativePath")

    private var files: List<String> = emptyList()
    private var manual = false

    init {
        name = "LandscapeZipDownloadTask, $nativePath/$fileName"
    }

    fun setFiles(value: List<String>) {
        files = value
    }

    /**
     * The user asked for the download.
     */
    fun setManual(value: Boolean) {
        manual = value
    }

    override fun doInit() {
        // When every listed file is present, no subtask is added; an empty list counts as all
        // present, so nothing is downloaded.
        if (files.all { File(localDir.path, it).exists() }) return
        // Example: fileName "trees" with index 3 gives the root URL, then nativePath, then
        // trees_3.zip.
        val url = AppdataServer.LANDSCAPE_ROOT_URL + "/" + nativePath + "/" + fileName + "_" + index + ".zip"
        val download = DownloadTask(url, localDir.path)
        download.manual = manual
        add(download)
        add(UnzipTask(download), false, "successive")
    }

    private inner class UnzipTask(private val download: DownloadTask) : Task(getDefaultSink()) {
        override fun doRun() {
            // Throws if the download left no result file.
            val zip = File(checkNotNull(download.resultFile).path)
            val dir = File(localDir.path)
            val root = dir.canonicalPath
            try {
                ZipInputStream(zip.inputStream()).use { input ->
                    var entry = input.nextEntry
                    while (entry != null) {
                        val out = File(dir, entry.name)
                        val path = out.canonicalPath
                        // Each entry's canonical path must be the folder itself or lie under it;
                        // an entry that resolves elsewhere ends the unpacking with an IOException.
                        if (path != root && !path.startsWith(root + File.separator)) throw java.io.IOException("entry outside folder: ${entry.name}")
                        if (entry.isDirectory) out.mkdirs() else out.outputStream().use { input.copyTo(it) }
                        entry = input.nextEntry
                    }
                }
            } catch (e: java.io.IOException) {
                // Any read or write failure, including that one, becomes an unzipError; entries
                // already written stay on disk.
                error = RsError("unzipError", e.message)
            } finally {
                // The zip is deleted whether or not unpacking worked.
                zip.delete()
            }
            // A zip that unpacked without error but lacks a listed file also fails.
            if (error == null && !files.all { File(dir, it).exists() }) {
                error = RsError("unzipError", "files missing in $fileName")
            }
        }
    }
}
