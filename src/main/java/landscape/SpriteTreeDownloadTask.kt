/*
 * Loads a sprite tree from a landscape zip that is downloaded into a local directory and then read
 * from disk. The outer task runs a LoadTask on the main thread pool, wrapped in a ThreadTask.
 * LoadTask optionally waits for a disk-cache task, downloads the .png and .bin files, and then
 * parses them with a SpriteTreeDiskLoadTask on the renderer's thread pool. On success the parsed
 * tree is copied onto this task. Retries build a new LoadTask. When analytics is enabled, a shared
 * map keyed by zip URL reports two tasks that load the same zip on the same renderer.
 */
package landscape

import report.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.file.DirectoryEntry
import rs.lib.mp.file.DiskCache
import rs.lib.mp.file.FileSystem
import rs.lib.mp.pixi.SpriteTreeDiskLoadTask
import rs.lib.mp.pixi.SpriteTreeLoadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.Task.FinishCallback
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskFactory
import rs.lib.mp.task.ThreadTask
import app.util.Analytics
import app.util.Logger
import app.util.getMainThreadPool
import java.util.HashMap

class SpriteTreeDownloadTask(
    val landscape: Landscape,
    val fileName: String,
    private val index: Int,
    dirUrl: String,
    dirPath: String
) : SpriteTreeLoadTask(landscape.renderer) {
    var version = 0
    private var mainThreadTask: ThreadTask? = null
    var changeEvent = EventDispatcher<Any?>()
    /**
     * Computed once, on first access. For example, dirUrl "d", fileName "trees", index 2 and
     * version 3 give "d/trees_2.zip?3", and version 0 adds no query. doInit reads this value, so
     * version must be set before doInit runs.
     */
    private val zipUrl by lazy {
        val zipFileName = fileName + "_" + index + ".zip"
        val zipUrl = dirUrl + "/" + zipFileName
        zipUrl + (if (version != 0) "?" + version else "")
    }
    /**
     * Passed unchanged to every SpriteTreeDiskLoadTask this task creates.
     */
    var downloadState: Int = 2
    private val localDir: DirectoryEntry
    private val remoteDir: DirectoryEntry?

    private var creationStack: RuntimeException? = null

    private var stageName: String? = null

    init {
        renderer.threadPool.init()
        val fs = FileSystem
        localDir = DirectoryEntry(fs.localRoot, dirPath)
        val remoteRoot = fs.remoteRoot
        // remoteDir is null when the file system has no remote root.
        remoteDir = if (remoteRoot == null) null else DirectoryEntry(remoteRoot, dirPath)
        if (Analytics.enabled) {
            // The exception is only created to capture the call stack, so that a later duplicate
            // task can report where this one was created.
            creationStack = RuntimeException()
            stageName = checkNotNull(renderer.stage).name
        }
        userCanRetryAfterError = true
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        if (Analytics.enabled) {
            bug_2166_pendingTasks.remove(zipUrl)
        }
        // A cancelled outer task also cancels the inner thread task if it is still running, so the
        // download or parse does not continue unobserved.
        if (isCancelled && mainThreadTask?.isRunning == true) {
            Logger.info("Before mainThreadTask.cancel()")
            mainThreadTask?.cancel()
        }
        mainThreadTask = null
    }

    override fun doInit() {
        name = "SpriteTreeDownloadTask(), " + this.zipUrl
        val stage = checkNotNull(renderer.stage)
        if (Analytics.enabled) {
            creationStack = RuntimeException()
            stageName = stage.name
            // Report when a task for the same zip is already pending on this renderer
            val pending = bug_2166_pendingTasks[zipUrl]
            // Renderers are compared by hashCode, so a duplicate is reported only when both tasks
            // share a renderer with the same hash.
            if (pending != null && pending.renderer.hashCode() == renderer.hashCode()) {
                val log = ErrorReporter
                log.putString("stageName", stageName)
                log.putString("zipUrl", zipUrl)
                log.putBoolean("pending.finished", pending.isFinished)
                log.putBoolean("pending.cancelled()", pending.isCancelled)
                log.putString("pending.error", "" + pending.error)
                log.putInt("renderer.hash", renderer.hashCode())
                log.putInt("pending.renderer.hash", pending.renderer.hashCode())
                val pendingStack = pending.creationStack
                if (pendingStack != null) {
                    log.putString("pending.stack", Logger.stackTrace(pendingStack, true))
                }
                log.reportException(IllegalStateException("BETA SpriteTreeDownloadTask launched for the same file in parallel"))
            }
            // This task replaces any earlier entry for the same URL. doFinish removes the entry by
            // the same key.
            bug_2166_pendingTasks[zipUrl] = this
        }
        val task = ThreadTask(getMainThreadPool(), LoadTaskFactory())
        task.name = "SpriteTreeDownloadTask.mainThreadTask, zipUrl=$zipUrl"
        task.onFinishCallback = object : FinishCallback {
            override fun onFinish(e: TaskEvent) {
                // If the inner thread task was cancelled on its own, the outer task is cancelled
                // too, so its state matches. The isCancelled check avoids cancelling twice.
                if (!isCancelled && task.isCancelled) {
                    cancel()
                }
            }
        }
        add(task)
        mainThreadTask = task
    }

    override fun doRetry(wasError: Boolean) {
        error = null
        // A retry is allowed only after the previous thread task has stopped. Otherwise two loads
        // would run at the same time for the same files.
        if (mainThreadTask?.isRunning == true) throw IllegalStateException("mainThreadTask is running.")
        val factory = LoadTaskFactory()
        // A retry after an error marks the new download as manual. The flag is passed through
        // LoadTask to LandscapeZipDownloadTask.
        factory.setManual(wasError)
        val task = ThreadTask(getMainThreadPool(), factory)
        task.name = "SpriteTreeDownloadTask.doRetry().mainThreadTask, zipUrl=" + zipUrl;
        add(task)
        mainThreadTask = task
    }

    private inner class LoadTaskFactory : TaskFactory {
        private var manual = false
        fun setManual(value: Boolean) {
            manual = value
        }

        override fun build(): Task {
            return LoadTask(manual)
        }
    }

    /**
     * Runs on the main thread pool as child steps. The steps are an optional cache task, then the
     * zip download, then the parse task, which is created in finishListener.
     */
    private inner class LoadTask(private val manual: Boolean) : CompositeTask() {

        private var task: ThreadTask? = null

        override fun doInit() {
            name = "LoadTask(), fileName=" + fileName
            val loadTask = createDiskLoadTask()
            // When DiskCache supplies a task, the download starts only from that task's finish
            // callback. Otherwise it starts right away.
            if (loadTask != null) {
                add(loadTask)
                return
            }
            loadFiles()
        }

        override fun doStart() {
            super.doStart()
            // Listeners of changeEvent receive null as the event value.
            changeEvent.dispatchEvent(null)
        }

        override fun doFinish(e: TaskEvent) {
            super.doFinish(e)
            if (isSuccess) {
                // On success, task holds the ThreadTask that wraps the SpriteTreeDiskLoadTask. The
                // parsed tree is read from that inner task. A null tree despite success is
                // reported with the disk task's state.
                val diskLoadTask = checkNotNull(this.task).getTask() as SpriteTreeDiskLoadTask
                this@SpriteTreeDownloadTask.tree = diskLoadTask.tree
                if (this@SpriteTreeDownloadTask.tree == null) {
                    val log = ErrorReporter
                    log.putString("diskLoadTask.error", diskLoadTask.error?.toString())
                    log.putBoolean("diskLoadTask.isSuccess", diskLoadTask.isSuccess)
                    log.putBoolean("diskLoadTask.isStarted", diskLoadTask.isStarted)
                    log.reportException(IllegalStateException("spriteTree is null, while isSuccess"))
                }
            }
            this.task = null
        }

        private fun createDiskLoadTask(): Task? {
            val cacheTask = DiskCache.createTask() ?: return null
            cacheTask.onFinishCallback = object : FinishCallback {
                override fun onFinish(e: TaskEvent) {
                    startLoad()
                }
            }
            return cacheTask
        }

        private fun startLoad() {
            loadFiles()
        }

        private fun loadFiles() {
            // The task registers with DiskCache before its download is added.
            DiskCache.register(this)
            val downloadTask = LandscapeZipDownloadTask(landscape, fileName, index)
            val files = listOf(fileName + ".png", fileName + ".bin")
            downloadTask.setFiles(files)
            downloadTask.setManual(manual)
            downloadTask.onFinishCallback = finishListener
            add(downloadTask)
        }

        private val finishListener: FinishCallback = object : FinishCallback {
            override fun onFinish(e: TaskEvent) {
                val task = e.task as LandscapeZipDownloadTask
                // A failed download adds no parse step.
                if (!task.isSuccess) return
                if (renderer.isDisposed()) {
                    // If the renderer was disposed, the task finishes with an error instead of
                    // parsing into a disposed renderer.
                    errorFinish(RsError("error", "Error"))
                    return
                }
                val thread = renderer.threadPool
                val f = object : TaskFactory {
                    override fun build(): Task {
                        // The parse task reads from the directory and file name of the finished
                        // download, and it inherits this LoadTask's flag.
                        val diskLoadTask = SpriteTreeDiskLoadTask(renderer, task.localDir.path + "/" + task.fileName, downloadState)
                        diskLoadTask.setFlag(getFlag())
                        return diskLoadTask
                    }
                }
                val spriteTreeTask = ThreadTask(thread, f)
                add(spriteTreeTask)
                // The reference is kept so doFinish can read the tree from this task. doFinish
                // then clears it.
                this@LoadTask.task = spriteTreeTask
            }
        }
    }

    override fun toString(): String {
        return super.toString() + ", zipUrl=" + this.zipUrl
    }

    companion object {
        // Pending tasks by zip url, used to report parallel downloads of the same file.
        private var bug_2166_pendingTasks = HashMap<String, SpriteTreeDownloadTask>()
    }
}
