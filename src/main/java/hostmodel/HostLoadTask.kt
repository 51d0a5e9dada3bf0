/*
 * A composite task whose only child is the model's load task, added through addOrNot when the task
 * initializes.
 */
package hostmodel

import rs.lib.mp.task.CompositeTask
import yo.lib.mp.model.YoModel

/**
 * The host's start load: the model's load (options, locations, landscapes, locale, remote config).
 */
class HostLoadTask : CompositeTask() {
    override fun doInit() {
        addOrNot(YoModel.loadTask)
    }
}
