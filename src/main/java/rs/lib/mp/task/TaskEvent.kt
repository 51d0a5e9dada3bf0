/*
 * Carries a task to listeners under a type name; a listener marks it handled through consume, and
 * a retry handle exists only while the task holds an error.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Event

/**
 * Tells listeners about a change in [task]. A listener that handles a failure consumes the event,
 * which keeps the failed task open until it is retried through [getRetryHandle] or cancelled.
 */
open class TaskEvent @JvmOverloads constructor(val task: Task, type: String = defaultType()) : Event(type) {

    /**
     * Read-only view of the consumed flag that consume sets.
     */
    val isConsumed: Boolean
        get() = consumed

    fun consume() {
        consumed = true
    }

    /**
     * The same as [consume].
     */
    fun preventDefault() = consume()

    /**
     * Null when the task has no error to retry after.
     */
    fun getRetryHandle(): RetryHandle? = if (task.error == null) null else RetryHandle(task)

    class RetryHandle(private val task: Task) {
        /**
         * Restarts the task's work; see [Task.retry].
         */
        fun retry(manual: Boolean, wasError: Boolean) = task.retry(manual, wasError)
    }
}

/**
 * The fixed type names "finish" and "launch" tell the two concrete events apart.
 */
class TaskFinishEvent(task: Task) : TaskEvent(task, "finish")

class TaskLaunchEvent(task: Task) : TaskEvent(task, "launch")
