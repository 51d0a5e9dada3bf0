/*
 * Finds a landscape factory by id, falling back to the default id when the id is unknown, then
 * syncs the landscape info before creating the landscape. The sync task runs as a child task, and
 * its finish callback creates the landscape, initializes it and adds the landscape's own load
 * task, so loading happens in two chained steps. When the task finishes, the load time is logged,
 * and if the task was cancelled an initialized landscape is disposed.
 */
package landscape

import context.LandscapeContext
import rs.lib.mp.task.Task.FinishCallback
import rs.lib.mp.task.TaskEvent
import app.util.Logger
import app.util.nowMillis
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

class LandscapeClassLoadTask(context: LandscapeContext, landscapeId: String) :
    LandscapeTask(context, landscapeId) {

    private var loaded = false
    private lateinit var glInfo: LandscapeInfo

    init {
        name = "LandscapeClassLoadTask, landscapeId=" + landscapeId
    }

    override fun doInit() {
        super.doInit()
        val landscapeManager = context.landscapeManager
        val factory = landscapeManager.find(landscapeId)
            ?: run {
                Logger.warning("landscape not found, id=" + landscapeId)
                val defaultLandscapePart = YoModel.landscapeManager.defaultLandscapeId
                // landscapeId is reassigned so that the LandscapeInfo and the error message below
                // use the default id.
                landscapeId = defaultLandscapePart
                val factory = landscapeManager.find(defaultLandscapePart)
                if (factory == null) {
                    throw IllegalStateException("landscape not found landscapeId=" + landscapeId + ", defaultLandscapeId=" + YoModel.landscapeManager.defaultLandscapeId)
                }
                factory
            }
        glInfo = LandscapeInfo(landscapeId)
        val syncTask = glInfo.syncToMainInfo()
        syncTask.onFinishCallback = object : FinishCallback {
            override fun onFinish(e: TaskEvent) {
                if (!syncTask.isSuccess) return
                landscape = factory()
                // Stopping here when the landscape or the stage was disposed leaves loaded false,
                // so doFinish neither logs nor disposes.
                if (landscape.isDisposed()) return
                if (context.stage.isDisposed) return
                check(glInfo.getViews().isNotEmpty())
                landscape.initialize(context, glInfo)
                loaded = true
                val loadTask = landscape.loadTask
                add(loadTask, false)
            }
        }
        add(syncTask, false)
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // Elapsed time is measured from startMs, so 2500 ms is logged as 2.5 sec.
        val deltaTime = nowMillis() - this.startMs
        if (loaded) Logger.info("\"" + checkNotNull(landscape.info).manifest.name + "\" landscape load time: " + deltaTime / 1000f + " sec")
        if (isCancelled && loaded) {
            landscape.dispose()
        }
    }
}
