/*
 * Keeps the info task of one update session: createTask makes it through the subclass's
 * createInfoTask and holds it in task until clearTask, while subclasses start, complete and stop
 * the store's update flow and report install status on the signal.
 */
package updater

import android.app.Activity
import rs.lib.mp.event.Signal

/**
 * A store's in-app update flow. Install status changes of a running flow are dispatched on
 * [onInstallStatusChange].
 */
abstract class AppUpdateBase {
    val onInstallStatusChange = Signal<Int>()

    abstract fun createInfoTask(): AppUpdateTask

    /**
     * The info task of the current update session, from createTask() until clearTask().
     */
    var task: AppUpdateTask? = null
        private set

    /**
     * Each call replaces the held task with a fresh one, so only the latest session's task is
     * reachable.
     */
    fun createTask(): AppUpdateTask = createInfoTask().also { task = it }

    fun clearTask() {
        task = null
    }

    abstract fun startUpdate(appUpdateInfo: AppUpdateInfoApi, updateType: Int, activity: Activity, requestCode: Int)

    /**
     * Installs an update that has been downloaded.
     */
    abstract fun completeInstall()

    abstract fun stopObserving()

    abstract fun finishWithError()
}
