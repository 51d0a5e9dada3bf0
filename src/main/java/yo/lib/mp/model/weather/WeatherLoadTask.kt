/*
 * Wraps one WeatherDownloadTask. Starting this task starts the download, and the download's finish
 * ends this task with the same outcome: cancel, error or done.
 */
package yo.lib.mp.model.weather

import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.TaskFinishEvent

/**
 * Loads the weather for [request] from the server into WeatherManager's cache. WeatherManager keeps
 * the task among the running ones from its start to its finish.
 */
class WeatherLoadTask(val request: WeatherRequest) : Task() {
    private var downloadTask: WeatherDownloadTask? = null

    override fun doStart() {
        WeatherManager.handleWeatherTaskLaunch(this)
        val task = WeatherDownloadTask(request)
        downloadTask = task
        task.onFinishSignal.add { onDownloadFinish(task) }
        task.start()
    }

    private fun onDownloadFinish(task: WeatherDownloadTask) {
        downloadTask = null
        // A download finish that arrives after this task was cancelled or has stopped running is
        // ignored.
        if (!isRunning || isCancelled) return
        val e = task.error
        when {
            task.isCancelled -> cancel()
            e != null -> errorFinish(e)
            else -> done()
        }
    }

    override fun doCancel() {
        val task = downloadTask ?: return
        // Cleared before cancel(), so a later onDownloadFinish finds no task left to drop.
        downloadTask = null
        task.cancel()
    }

    override fun doFinish(e: TaskEvent) {
        WeatherManager.handleWeatherTaskFinish(e as TaskFinishEvent)
    }
}
