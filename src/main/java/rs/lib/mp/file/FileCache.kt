/*
 * Deletes cached files whose modification time is older than MAX_AGE_MS when cleanTask runs.
 * cleanTask is one lazily made instance shared by all callers.
 */
package rs.lib.mp.file

import app.util.AppContext
import app.util.Logger
import app.util.getDefaultSink
import java.io.File
import rs.lib.mp.task.Task

/**
 * Files downloaded for later use, kept in the cache folder's "files" folder. [cleanTask] deletes
 * those not used for [MAX_AGE_MS].
 */
object FileCache {
    /**
     * Thirty days, 2,592,000,000 ms; the Long first factor keeps the product past the Int range.
     */
    const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000

    val dir: File
        get() = File(AppContext.context.cacheDir, "files")

    val cleanTask: Task by lazy { CleanTask() }

    private class CleanTask : Task(getDefaultSink()) {
        override fun doRun() {
            val oldest = System.currentTimeMillis() - MAX_AGE_MS
            var count = 0
            // The bottom-up walk visits a folder after its contents, so a folder emptied in this
            // pass is deleted in the same pass. The root folder itself is kept.
            dir.walkBottomUp().forEach { file ->
                if (file == dir) return@forEach
                if (file.isFile && file.lastModified() < oldest && file.delete()) {
                    count++
                } else if (file.isDirectory && file.list().isNullOrEmpty()) {
                    file.delete()
                }
            }
            Logger.info("FileCache", "clean, deleted=$count")
        }
    }
}
