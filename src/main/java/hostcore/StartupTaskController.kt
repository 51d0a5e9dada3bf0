/*
 * Runs queued tasks one at a time: start() begins the first, and each task's finish signal starts
 * the next. current is null once the queue runs dry, so add() then restarts the chain. Before
 * start(), tasks only queue up.
 */
package hostcore

import app.util.Logger
import rs.lib.mp.task.Task

/**
 * Startup tasks run one after another once the host is loaded, so they don't compete with the
 * first screen.
 */
class StartupTaskController {
    private val queue = ArrayDeque<Task>()
    private var current: Task? = null

    var isStarted = false
        private set

    fun add(task: Task) {
        queue.addLast(task)
        if (isStarted && current == null) {
            next()
        }
    }

    fun start() {
        check(!isStarted) { "StartupTaskController already started" }
        isStarted = true
        next()
    }

    private fun next() {
        val task = queue.removeFirstOrNull()
        current = task
        if (task == null) return
        Logger.info("StartupTaskController: starting $task")
        // The listener is added before start(), so a task that finishes inside start() still moves
        // the queue on.
        task.onFinishSignal.addOnce { next() }
        task.start()
    }
}
