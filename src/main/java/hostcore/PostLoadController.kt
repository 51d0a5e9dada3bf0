/*
 * Holds tasks until start() runs, then starts them in the order they were added. Tasks added after
 * that start at once. start() may run only once, and a second call throws.
 */
package hostcore

import app.util.Logger
import rs.lib.mp.task.Task

/**
 * Work that waits for the host's load: tasks added to it are started once start() runs, and at once
 * when added later.
 */
class PostLoadController {
    private val pending = ArrayList<Task>()

    var isStarted = false
        private set

    fun add(task: Task) {
        if (isStarted) {
            task.start()
            return
        }
        pending.add(task)
    }

    fun start() {
        check(!isStarted) { "PostLoadController already started" }
        isStarted = true
        Logger.info("PostLoadController.start(), tasks=" + pending.size)
        // The list is copied and cleared before any task starts. A task that calls add() while
        // starting then sees isStarted as true and starts directly, and the list is not changed
        // while it is walked.
        val tasks = ArrayList(pending)
        pending.clear()
        tasks.forEach { it.start() }
    }
}
