/*
 * A Task whose work is a single options.load call on the object it was given.
 */
package hostcore

import rs.lib.mp.task.Task
import yo.lib.mp.model.options.Options

/**
 * Reads the stored options into the given options object, off the main thread.
 */
class OptionsLoadTask(private val options: Options) : Task() {
    override fun doRun() {
        options.load()
    }
}
