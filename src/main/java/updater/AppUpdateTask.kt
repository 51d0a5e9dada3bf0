/*
 * A Task whose only added state is the nullable info result.
 */
package updater

import rs.lib.mp.task.Task

/**
 * Asks the store about an update; [info] is set before the task finishes successfully.
 */
abstract class AppUpdateTask : Task() {
    var info: AppUpdateInfoApi? = null
}
