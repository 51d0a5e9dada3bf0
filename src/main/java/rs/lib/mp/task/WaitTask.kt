package rs.lib.mp.task

/**
 * The same as [DelayTask].
 */
class WaitTask(delayMs: Long) : DelayTask(delayMs)
