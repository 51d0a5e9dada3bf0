/*
 * Tracks running file tasks in a locked set. Each task is added on start and removed by a one-shot
 * listener on its finish signal.
 */
package rs.lib.mp.file

import rs.lib.mp.task.Task

/**
 * Knows the tasks that are working with files while they run.
 */
object FileManager {
    private val runningTasks = LinkedHashSet<Task>()

    /**
     * A file task tells its start here; it is forgotten again when it finishes.
     */
    @JvmStatic
    fun onTaskStart(task: Task) {
        // A set, so a task reported twice is held once and leaves on its first finish.
        synchronized(runningTasks) { runningTasks.add(task) }
        task.onFinishSignal.addOnce { synchronized(runningTasks) { runningTasks.remove(task) } }
    }

    /**
     * True while any file task that told its start has not finished.
     */
    @JvmStatic
    fun isBusy(): Boolean = synchronized(runningTasks) { runningTasks.isNotEmpty() }
}
