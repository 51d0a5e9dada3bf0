/*
 * A lambda-friendly builder of a fresh task, which ThreadTask calls on its thread.
 */
package rs.lib.mp.task

fun interface TaskFactory {
    fun build(): Task
}
