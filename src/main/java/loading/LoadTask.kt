package loading

import rs.lib.mp.task.CompositeTask

/**
 * Loads what a screen needs before it shows: the tasks added to it, run together.
 */
open class LoadTask : CompositeTask()
