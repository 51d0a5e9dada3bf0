/*
 * Base for downloads: holds the source url, the target folder and a user-initiated flag.
 * Subclasses set resultFile. constructionStack captures the creating call stack without throwing
 * it.
 */
package download

import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.ProgressTask

/**
 * A download of [url] into the folder [destinationPath], reporting progress in percent. [manual]
 * tells that the user asked for the download; [resultFile] is the file written.
 */
abstract class BaseDownloadTask(val url: String, val destinationPath: String) : ProgressTask() {
    var manual = false

    var resultFile: LocalFile? = null
        protected set

    /**
     * Where the task was created, for the download registry.
     */
    val constructionStack = Exception("DownloadTask created, url=$url")
}
