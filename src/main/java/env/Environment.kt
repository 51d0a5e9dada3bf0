package env

import system.DevFlags

/**
 * What the app runs in.
 */
object Environment {
    /**
     * True under a test harness, where outside services are not reached.
     */
    @JvmStatic
    fun isTestMode(): Boolean = DevFlags.isTest

    /**
     * A debuggable build of the app.
     */
    val isDebug: Boolean
        get() = c8.AppInfo.debug
}
