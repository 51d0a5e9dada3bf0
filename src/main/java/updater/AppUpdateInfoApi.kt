/*
 * Read-only queries about an update; the Int codes are passed through uninterpreted here.
 */
package updater

/**
 * What the store tells about an update of the app: its availability, the install status and which
 * update types it allows.
 */
interface AppUpdateInfoApi {
    fun getInstallStatus(): Int

    fun getUpdateAvailability(): Int

    fun isUpdateAllowed(updateType: Int): Boolean
}
