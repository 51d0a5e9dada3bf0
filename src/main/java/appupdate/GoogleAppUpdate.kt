/*
 * Drives in-app updates through a Play Core AppUpdateManager created from the app context.
 * startUpdate registers a listener that relays each install status through onInstallStatusChange,
 * then launches the update flow. The listener is unregistered if the launch throws, and in
 * finishWithError and stopObserving. createInfoTask returns a GoogleAppUpdateCheck, which reads
 * update info from this same manager through getAppUpdateManager.
 */
package appupdate

import android.app.Activity
import android.content.IntentSender
import app.util.Logger
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import report.ErrorReporter
import system.SystemContext
import updater.AppUpdateBase
import updater.AppUpdateInfoApi
import updater.AppUpdateTask

class GoogleAppUpdate : AppUpdateBase() {
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(SystemContext.requireInstance.context)
    private val installStateListener = InstallStateUpdatedListener { state: InstallState ->
        val status = state.installStatus()
        Logger.i("GoogleAppUpdate.onStateUpdate(), state.status=$status")
        onInstallStatusChange.dispatch(status)
    }

    override fun completeInstall() {
        appUpdateManager.completeUpdate()
    }

    override fun stopObserving() {
        appUpdateManager.unregisterListener(installStateListener)
    }

    override fun createInfoTask(): AppUpdateTask {
        return GoogleAppUpdateCheck(this)
    }

    override fun startUpdate(appUpdateInfo: AppUpdateInfoApi, updateType: Int, activity: Activity, requestCode: Int) {
        // Registered before launching, so the listener already exists when the flow emits its
        // first status.
        appUpdateManager.registerListener(installStateListener)
        try {
            // The info must be an AppUpdateInfoWrapper, as produced by GoogleAppUpdateCheck. Any
            // other AppUpdateInfoApi fails this cast with a ClassCastException, which the catch
            // below does not handle.
            appUpdateManager.startUpdateFlowForResult((appUpdateInfo as AppUpdateInfoWrapper).getNativeInfo(), updateType, activity, requestCode)
        } catch (e: IntentSender.SendIntentException) {
            Logger.i("Exception...\n$e")
            ErrorReporter.reportError(e)
            // On a failed launch the listener is removed, so no status reaches
            // onInstallStatusChange from this attempt.
            appUpdateManager.unregisterListener(installStateListener)
        }
    }

    override fun finishWithError() {
        // Listeners receive this status before the listener is unregistered.
        onInstallStatusChange.dispatch(20)
        appUpdateManager.unregisterListener(installStateListener)
    }

    fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManager
    }
}
