package c8

import app.util.AppContext

/**
 * Facts about the running app, read from the Application that AppContext holds.
 */
object AppInfo {

    /**
     * Display density: pixels per density-independent pixel, e.g. 2.0 on an xhdpi screen.
     */
    fun displayScale(): Float = AppContext.context.resources.displayMetrics.density

    object AppVersion {
        /**
         * The versionName of the app's own package, as PackageManager reports it; null when the
         * package declares none.
         */
        fun versionName(): String? {
            val context = AppContext.context
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }
    }
}
