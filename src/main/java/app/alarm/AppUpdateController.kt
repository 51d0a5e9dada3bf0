/*
 * Drives an in-app update session for MainFragment. startUpdateSession stores a result callback
 * and runs an info task, UpdateInfoListener checks availability and the allowed type, and
 * startUpdateFlow hands off to the update manager while listening for install status events. A
 * session ends in onUpdateComplete with the activity result code, or in onUpdateEvent on status
 * changes, and both clear updateType, updateInfo and completeCallback. attachFinishListener runs a
 * separate info task that can show the restart dialog or resume a flow of type 1. The companion
 * shows a blocking dialog that sends the user to the store page.
 */
package app.alarm

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Toast
import services.Analytics
import updater.AppUpdateInfoApi
import updater.AppUpdateTask
import app.util.Logger
import eh.AppIcons
import i18n.localize
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.app.R
import yo.host.YoHost
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper

class AppUpdateController(private val fragment: MainFragment) {

    /**
     * -1 marks no flow in progress; startUpdateFlow sets it, and onUpdateComplete reads it to
     * decide whether a cancelled flow is restarted.
     */
    private var updateType = -1
    /**
     * Kept from startUpdateFlow so onUpdateComplete can restart the flow with the same info;
     * onUpdateComplete throws if it is null.
     */
    private var updateInfo: AppUpdateInfoApi? = null
    /**
     * Set by startUpdateSession and called with an error before being cleared; every path that
     * reads it uses checkNotNull, so reaching one with no pending callback throws.
     */
    private var completeCallback: ((RsError) -> Unit)? = null
    /**
     * Only showRestartDialog checks this, so after dispose no restart dialog appears, while the
     * other handlers still run.
     */
    private var disposed = false

    /**
     * Property initializers and init blocks run in declaration order, so ensureInitialized runs
     * before updateManager below reads the service factory.
     */
    init {
        Logger.info("AppUpdateController()")
        YoHost.getInstance().ensureInitialized()
    }

    private val updateManager = YoHost.getInstance().serviceFactory.getAppUpdate()
    /**
     * One instance is kept so that the object added in startUpdateFlow is the same one removed on
     * event 20.
     */
    private val updateListener = object : EventListener<Int> {
        override fun onEvent(value: Int) {
            onUpdateEvent(value)
        }
    }

    /**
     * The positive button tells the update manager to complete the install; closing the dialog in
     * any way notifies the fragment that the native popup closed.
     */
    private fun showRestartDialog() {
        if (disposed) return
        val activity = fragment.requireActivity()
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(localize("YoWindow update has just been downloaded."))
        builder.setIcon(AppIcons.UPDATE_DIALOG)
        builder.setPositiveButton(localize("Restart").uppercase()) { _, _ ->
            updateManager.completeInstall()
        }
        val dialog = builder.create()
        dialog.setOnDismissListener { fragment.onAfterNativePopupClosed() }
        dialog.show()
    }

    /**
     * checkNotNull throws if the event value is null. Event 5 reports an error to the pending
     * callback and resets the session state, and event 20 detaches the listener; other values are
     * ignored.
     */
    private fun onUpdateEvent(event: Int?) {
        when (checkNotNull(event)) {
            5 -> {
                val callback = checkNotNull(completeCallback)
                callback(RsError("error", localize("Error")))
                completeCallback = null
                updateType = -1
                updateInfo = null
            }
            // 11: the update has been downloaded and is ready to install
            11 -> showRestartDialog()
            20 -> updateManager.onInstallStatusChange.removeListener(updateListener)
        }
    }

    /**
     * The listener is added before startUpdate so that status events raised by the flow reach
     * onUpdateEvent.
     */
    private fun startUpdateFlow(info: AppUpdateInfoApi, type: Int) {
        Logger.info("AppUpdateController.startUpdateFlow(), updateType=$type")
        Analytics.instance.track("app_update_start_flow", null)
        updateType = type
        updateInfo = info
        val activity = fragment.requireActivity()
        updateManager.onInstallStatusChange.addListener(updateListener)
        Logger.info("Before startUpdateFlowForResult()")
        updateManager.startUpdate(info, type, activity, 18)
    }

    fun dispose() {
        disposed = true
        Logger.info("AppUpdateController.dispose()")
        updateManager.stopObserving()
    }

    /**
     * Unlike startUpdateSession, this stores no callback; its listener may show the restart dialog
     * or start a flow of type 1.
     */
    fun attachFinishListener() {
        val task = updateManager.createTask()
        task.onFinishCallback = UpdateFinishListener(task, this)
        task.start()
    }

    /**
     * State is copied into locals and cleared first, so each session's info and callback are
     * consumed once, and checkNotNull throws if no session is pending. RESULT_OK returns without
     * invoking the callback. Every other code falls through to the error callback and toast: for
     * example, RESULT_CANCELED with type 1 first restarts the flow with the saved info, then still
     * reports an error.
     */
    fun onUpdateComplete(resultCode: Int) {
        Logger.info("AppUpdateController.onUpdateComplete()")
        val activity = fragment.activity
        updateManager.clearTask()
        val type = updateType
        val info = checkNotNull(updateInfo)
        updateType = -1
        updateInfo = null
        val callback = checkNotNull(completeCallback)
        completeCallback = null
        when(resultCode) {
            Activity.RESULT_OK -> {
                Logger.info("ok")
                Toast.makeText(activity, "App update complete ok", Toast.LENGTH_LONG).show()
                Analytics.instance.track("app_update_success", null)
                return
            }
            Activity.RESULT_CANCELED -> {
                Logger.info("Activity.RESULT_CANCELED")
                Analytics.instance.track("app_update_cancelled", null)
                if (type == 1) startUpdateFlow(info, type)
            }
            // Result code 1 is logged as RESULT_IN_APP_UPDATE_FAILED and tracked as a failure
            // before the shared error reporting below.
            1 -> {
                Logger.info("ActivityResult.RESULT_IN_APP_UPDATE_FAILED")
                Analytics.instance.track("app_update_failed", null)
            }
            else -> {
                Logger.info("Unexpected resultCode=$resultCode")
            }
        }
        callback(RsError("error", localize("Error")))
        Toast.makeText(activity, "App update error, resultCode=$resultCode", Toast.LENGTH_LONG).show()
    }

    /**
     * The callback is stored before the task starts because UpdateInfoListener reads it from the
     * controller when the task finishes.
     */
    fun startUpdateSession(updateType: Int, callback: (RsError) -> Unit) {
        Logger.info("AppUpdateController.startUpdateSession(), updateType=$updateType")
        this.completeCallback = callback
        val task = updateManager.createTask()
        task.onFinishCallback = UpdateInfoListener(task, this, updateType)
        task.start()
    }

    /**
     * Each rejection path calls the pending callback with an error and clears it. The flow starts
     * only when the task succeeded, availability is 2, the type is allowed and the store check
     * does not return first; that store check returns without calling the callback.
     */
    private class UpdateInfoListener(
        private val task: AppUpdateTask,
        private val controller: AppUpdateController,
        private val type: Int
    ): Task.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            // A failed info task reports an error to the pending callback.
            if (!task.isSuccess) {
                val callback = checkNotNull(controller.completeCallback)
                callback(RsError("error", localize("Error")))
                controller.completeCallback = null
                return
            }
            val appUpdate = checkNotNull(task.info)
            // 2 means an update is available
            if (appUpdate.getUpdateAvailability() != 2) {
                Logger.info("AppUpdateController.onInfoTaskSuccess(), App update is not available, availability=${appUpdate.getUpdateAvailability()}")
                val callback = checkNotNull(controller.completeCallback)
                callback(RsError("error", localize("Error")))
                controller.completeCallback = null
                return
            }
            if (!appUpdate.isUpdateAllowed(type)) {
                Logger.warning("Update type is not allowed, updateType=${type}")
                val callback = checkNotNull(controller.completeCallback)
                callback(RsError("error", localize("Error")))
                controller.completeCallback = null
                return
            }
            if (YoModel.store == Store.HUAWEI) return
            controller.startUpdateFlow(appUpdate, type)
        }
    }

    /**
     * A failed task is ignored without any report. The two checks are independent: install status
     * 11, the value onUpdateEvent also treats as ready, shows the restart dialog, and availability
     * 3 resumes a flow of type 1, so both can happen in one call.
     */
    private class UpdateFinishListener(
        private val task: AppUpdateTask,
        private val controller: AppUpdateController
    ): Task.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            if (!task.isSuccess) {
                return
            }
            if (YoModel.store == Store.HUAWEI) return
            val appUpdateInfo = checkNotNull(task.info)
            if (appUpdateInfo.getInstallStatus() == 11) {
                controller.showRestartDialog()
            }
            if (appUpdateInfo.getUpdateAvailability() == 3) {
                controller.startUpdateFlow(appUpdateInfo, 1)
            }
        }
    }

    companion object {

        /**
         * The positive button gets a null listener here and its real click handler is set after
         * show, replacing AlertDialog's own handler that dismisses on click; tapping Update
         * therefore opens the store page and leaves the dialog in place.
         */
        fun showUpdateRequired(fragment: MainFragment) {
            val title = localize("Download new version!")
            val warnMessage = localize("You need to update YoWindow")
            val activity = fragment.activity
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(warnMessage)
                .setCancelable(true)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setPositiveButton(localize("Update"), null)
            // Overrides the setCancelable(true) set above, so back presses and outside taps do not
            // close the dialog.
            builder.setCancelable(false)
            val dialog = builder.create()
            dialog.show()
            // getButton is called only after show because the dialog's buttons are available once
            // it is shown.
            dialog
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener {
                val activity = fragment.requireActivity()
                YoModelHelper.openStoreRatePage(activity)
            }
        }


    }

}
