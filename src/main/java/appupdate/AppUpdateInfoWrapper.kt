/*
 * Adapts a Play Core AppUpdateInfo to the AppUpdateInfoApi interface by forwarding each query to
 * it.
 */
package appupdate

import com.google.android.play.core.appupdate.AppUpdateInfo
import updater.AppUpdateInfoApi

class AppUpdateInfoWrapper(private val appUpdateInfo: AppUpdateInfo) : AppUpdateInfoApi {
    override fun getInstallStatus(): Int {
        return appUpdateInfo.installStatus()
    }

    /**
     * GoogleAppUpdate.startUpdate casts back to this class to pass this native object to the
     * update flow.
     */
    fun getNativeInfo(): AppUpdateInfo {
        return appUpdateInfo
    }

    override fun getUpdateAvailability(): Int {
        return appUpdateInfo.updateAvailability()
    }

    override fun isUpdateAllowed(updateType: Int): Boolean {
        return appUpdateInfo.isUpdateTypeAllowed(updateType)
    }
}
