/*
 * Fetches update info asynchronously from GoogleAppUpdate's manager. On success it stores the
 * result, wrapped, in info and finishes the task.
 */
package appupdate

import com.google.android.play.core.appupdate.AppUpdateInfo
import i18n.Localizer
import rs.lib.mp.RsError
import updater.AppUpdateTask

class GoogleAppUpdateCheck(private val appUpdate: GoogleAppUpdate) : AppUpdateTask() {
    override fun doStart() {
        val task = appUpdate.getAppUpdateManager().getAppUpdateInfo()
        task.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            info = AppUpdateInfoWrapper(appUpdateInfo)
            done()
        }
        // The exception is dropped, and callers only receive a generic RsError with the translated
        // "Error" text.
        task.addOnFailureListener { e: Exception -> errorFinish(RsError("error", Localizer.translate("Error"))) }
    }
}
