/*
 * Wraps one task as the only child of a CompositeTask.
 */
package rs.lib.mp.task

/**
 * A composite of the single given task.
 */
class WrapperTask(val task: Task) : CompositeTask() {
    init {
        add(task)
    }
}
