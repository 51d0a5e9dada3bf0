/*
 * Static views of Analytics' package name and debug flag, read again on each access.
 */
package app.util

object AppUtil {
    /**
     * The log tag of the app's own code.
     */
    @JvmStatic
    val ROOT_PACKAGE: String
        get() = Analytics.ROOT_PACKAGE

    @JvmStatic
    val isDebug: Boolean
        get() = Analytics.debug
}
