/*
 * Builds and runs a task on another thread. doStart posts the build to the controller, the built
 * task's finish is handed back through postHome, and onTaskFinish copies its outcome onto this
 * task.
 */
package rs.lib.mp.task

import rs.lib.mp.thread.ThreadController

/**
 * Builds a task with the factory on the given thread and runs it there. This task finishes, on the
 * thread that started it, the way the built task finished; cancelling it cancels the built task on
 * its thread.
 */
class ThreadTask(private val threadController: ThreadController, private val factory: TaskFactory) : Task() {
    private var task: Task? = null

    /**
     * The built task, or null until the thread has built it.
     */
    fun getTask(): Task? = task

    override fun doStart() {
        threadController.post {
            // Skips the build when this task stopped running before the post came up.
            if (!isRunning) return@post
            val task = factory.build()
            this.task = task
            // The listener goes on before start, so a finish that happens during start is still
            // seen.
            task.onFinishSignal.add { postHome { onTaskFinish(task) } }
            task.start()
        }
    }

    override fun doCancel() {
        threadController.post {
            // Posts keep their order, so a build posted earlier is found here; a null task means
            // nothing has been built yet.
            val task = task ?: return@post
            if (task.isRunning) task.cancel()
        }
    }

    private fun onTaskFinish(task: Task) {
        if (!isRunning) return
        val error = task.error
        when {
            // Cancellation is checked before the error, so a cancelled task that also has an error
            // counts as cancelled.
            task.isCancelled -> cancel()
            error != null -> errorFinish(error)
            else -> done()
        }
    }
}
