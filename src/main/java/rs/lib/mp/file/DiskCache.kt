/*
 * Gives a file task the running cache clean to wait for. It also enrolls the task with
 * FileManager, so the task counts as busy until it finishes.
 */
package rs.lib.mp.file

import rs.lib.mp.task.Task

/**
 * The files kept on disk for later use, seen by a task that reads or writes them: it waits for a
 * clean of [FileCache] that is running, and tells [FileManager] that it works with files.
 */
object DiskCache {
    /**
     * The cache clean to wait for, or null when none runs.
     */
    fun createTask(): Task? {
        val task = FileCache.cleanTask
        return if (task.isRunning) task else null
    }

    fun register(task: Task) {
        FileManager.onTaskStart(task)
    }
}
