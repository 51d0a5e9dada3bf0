/*
 * Each method builds or returns one service. Most build a new object on every call, while
 * createAnalytics hands back the shared Analytics.instance. getAppUpdate gives a new
 * GoogleAppUpdate. createLocationService wraps the platform location manager in an
 * AndroidLocationService and passes on the application and the service id it was given.
 */
package hostcore

import activityhelper.ActivityHelper
import android.app.Activity
import android.app.Application
import core.CrashReporter
import services.Analytics
import services.AppServices
import services.RemoteConfigProvider
import updater.AppUpdateBase
import appupdate.GoogleAppUpdate
import yo.lib.mp.model.location.GeoLocationMonitor

/**
 * Makes the platform services the host installs at start. This build has no analytics, crash or
 * remote config service behind it: analytics goes to the log, crashes to ErrorReporter, and the
 * remote config keeps the values a config download hands it.
 */
class PlatformServiceFactory {
    /**
     * Returns the shared instance rather than a new one, so every caller gets the same analytics
     * object.
     */
    fun createAnalytics(): Analytics = Analytics.instance

    fun createCrashReporter(): CrashReporter = CrashReporter()

    fun createRemoteConfigSource(): RemoteConfigProvider = RemoteConfigProvider.Default()

    /**
     * A new helper for each activity passed in.
     */
    fun createActivityHelper(activity: Activity): ActivityHelper = ActivityHelper(activity)

    fun createPlatformHandler(): AppServices.PlatformHandler = AppServices.PlatformHandler()

    /**
     * The store's in-app update flow.
     */
    fun getAppUpdate(): AppUpdateBase = GoogleAppUpdate()

    /**
     * The location service with the given id; the platform's own location manager is the only
     * one here.
     */
    fun createLocationService(application: Application, serviceId: String): GeoLocationMonitor.LocationService =
        GeoLocationMonitor.AndroidLocationService(application, serviceId)
}
