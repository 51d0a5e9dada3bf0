/*
 * Answers questions about the running app and device from the Application held by AppContext: UI
 * mode (TV or car), screen size class and density, edition and trial, version name and code, and
 * whether the build is debuggable. It also holds switches the host sets (newLayout,
 * trackScreenState, isWorkEnabled). isAvailable() tells callers whether AppContext holds the
 * Application that nearly every other member reads on each call. Nothing is cached: UI mode,
 * configuration and package info are fetched anew each time, so results follow configuration
 * changes. The nested AppVersion holds the version lookup that getBuild, getVersion and
 * getVersionName all share.
 */
package c8

import android.app.UiModeManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import app.util.AppContext
import yo.lib.mp.model.Edition
import yo.lib.mp.model.YoModel

/**
 * Facts about the running app, read from the Application that AppContext holds.
 */
object AppInfo {

    /**
     * The same object, for callers that reach it as AppInfo.instance.
     */
    @JvmStatic
    val instance: AppInfo
        get() = this

    /**
     * Whether the facts can be read: AppContext holds the Application.
     */
    fun isAvailable(): Boolean = AppContext.isInitialized

    /**
     * Reads the system's current UI mode type, so a TV is recognised by its mode and not by its
     * screen size.
     */
    fun isTv(): Boolean = uiModeType() == Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Car UI mode as the system reports it; AppVersion.isUgcEnabled turns weather reports off in
     * this mode, as on a TV.
     */
    fun isAuto(): Boolean = uiModeType() == Configuration.UI_MODE_TYPE_CAR

    /**
     * The build the app reports to its servers: its versionName, "" when the package declares none.
     */
    fun getBuild(): String = AppVersion.versionName() ?: ""

    /**
     * The app's versionName, null when the package declares none.
     */
    fun getVersion(): String? = AppVersion.versionName()

    /**
     * Shared by isTv and isAuto; the service is fetched again on every call rather than kept.
     */
    private fun uiModeType(): Int {
        val manager = AppContext.context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return manager.currentModeType
    }

    /**
     * Display density: pixels per density-independent pixel, e.g. 2.0 on an xhdpi screen.
     */
    fun displayScale(): Float = AppContext.context.resources.displayMetrics.density

    /**
     * The factor UI sizes in density-independent units are multiplied by: the display density.
     */
    fun getScale(): Float = displayScale()

    /**
     * Same lookup as getVersion under a second name, so it is also null when the package declares
     * no versionName.
     */
    fun getVersionName(): String? = AppVersion.versionName()

    /**
     * A large screen, as on tablets: the screen size class is large or extra large.
     */
    fun isLargeScreen(): Boolean {
        val size = AppContext.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Size classes are ordered small < normal < large < xlarge, so >= LARGE takes both large
        // and extra large; an undefined size (0) counts as not large.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * A phone, see AppVersion.isPhone().
     */
    val isPhone: Boolean
        get() = AppVersion.isPhone()

    /**
     * A tablet: not a TV and its smallest screen side is at least 600dp.
     */
    val isTablet: Boolean
        get() = !isTv() && !AppVersion.isPhone()

    /**
     * The host lays the main screen out in the new way (the time bar cursor with its glow); off
     * unless the host turns it on.
     */
    @JvmStatic
    var newLayout = false

    /**
     * False until the host sets newLayout.
     */
    fun hasNewLayout(): Boolean = newLayout

    /**
     * A compact screen: narrower than 600dp.
     */
    fun isCompact(): Boolean = device.DeviceInfo.isCompact(AppContext.context)

    /**
     * A wide layout, as on large screens: the header centres the location's name.
     */
    fun isWide(): Boolean = isLargeScreen()

    /**
     * True for the free edition of the app.
     */
    @JvmStatic
    val isFreeVersion: Boolean
        get() = YoModel.edition == Edition.FREE

    /**
     * True while a trial of the unlimited app runs.
     */
    @JvmStatic
    val isTrial: Boolean
        get() = YoModel.licenseManager.isTrial

    /**
     * The app's versionCode, as PackageManager reports it; -1 when it can't be read.
     */
    @JvmStatic
    fun getVersionCode(): Long {
        val context = AppContext.context
        return try {
            // PackageInfoCompat gives the long versionCode on every API level, so one call serves
            // devices before and after the long form existed.
            androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            -1L
        }
    }

    /**
     * The host follows the screen turning on and off (for the live wallpaper and the clock).
     */
    @JvmField
    var trackScreenState = true

    /**
     * True for a debuggable build of the app (the manifest's android:debuggable).
     */
    val debug: Boolean
        get() = AppContext.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Background work through WorkManager; a host that can't run it turns this off and nothing is
     * enqueued.
     */
    @JvmStatic
    var isWorkEnabled = true

    /**
     * Groups edition, feature and package checks; its isTv delegates to the outer object, so both
     * always give the same answer.
     */
    object AppVersion {
        /**
         * The paid (unlimited) edition of the app, not the free one.
         */
        fun isPaid(): Boolean = YoModel.edition == Edition.UNLIMITED

        /**
         * Users may report the weather they see (user-generated content); TV and car screens have no
         * report form.
         */
        val isUgcEnabled: Boolean
            get() = !isTv() && !isAuto()

        /**
         * Follows isUgcEnabled, so reports are off on TV and car screens.
         */
        fun isWeatherReportSupported(): Boolean = isUgcEnabled

        /**
         * Opens the address in the browser, as a new task since it starts outside an activity.
         */
        fun openUrl(url: String) {
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            // Starting an activity from a context that is not an activity needs NEW_TASK, or
            // startActivity throws; with no app to handle the address it throws
            // ActivityNotFoundException.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.context.startActivity(intent)
        }

        /**
         * A phone: not a TV, and its smallest screen side is under 600dp (tablets start there).
         */
        fun isPhone(): Boolean =
            !isTv() && AppContext.context.resources.configuration.smallestScreenWidthDp < 600

        /**
         * The versionName of the app's own package, as PackageManager reports it; null when the
         * package declares none.
         */
        fun versionName(): String? {
            val context = AppContext.context
            // Flags 0 asks only for the basic package info, which is enough for versionName.
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }

        /** True on a TV, as AppInfo.isTv(). */
        fun isTv(): Boolean = AppInfo.isTv()
    }
}
