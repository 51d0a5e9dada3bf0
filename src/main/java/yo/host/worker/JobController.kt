/*
 * Keeps WorkManager's periodic background weather downloads in step with what needs fresh weather:
 * the ongoing notification, an active wallpaper session, and each widget. start runs one pass,
 * then subscribes listeners so that changes to those sources, to remote config or to options
 * trigger updateWorkRequests again. Each pass builds a map of wanted work keyed
 * "locationId/requestId". It then cancels unfinished tagged work that is not wanted and, while
 * NetworkUtils.debug is set, enqueues the wanted work. isActive and isForecastActive report
 * whether the home location's current or forecast weather is wanted.
 */
package yo.host.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import feature.FeatureFlags
import java.util.UUID
import network.NetworkUtils
import report.ErrorReporter
import rs.lib.mp.event.EventListener
import app.util.Logger as MpLoggerKmp
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection

class JobController {
  /**
   * Cleared by the remote config listener; while false, each pass only cancels running downloads
   * and returns.
   */
  private var enabled = true
  var isActive = false
    private set
  var isForecastActive = false
    private set
  private val ongoingNotificationListener: EventListener<Any?> = object : EventListener<Any?> {
    override fun onEvent(value: Any?) {
      val service = YoHost.getInstance().notificationService
      ErrorReporter.log("onOngoingNotificationSwitch(), b=${service?.isOngoing()}")
      updateWorkRequests()
    }
  }
  private val wallpaperListener = object : EventListener<Any?> {
    override fun onEvent(value: Any?) {
      MpLoggerKmp.i("onWallpaperInstalledSwitch(), b="+YoHost.getInstance().hasActiveSessions())
      updateWorkRequests()
    }
  }
  private val widgetListener: EventListener<Any?> = object : EventListener<Any?> {
    override fun onEvent(value: Any?) {
      ErrorReporter.log("onWidgetInfosChange()")
      updateWorkRequests()
    }
  }

  private val remoteConfigListener = object : EventListener<Any?> {
    override fun onEvent(value: Any?) {
      // The controller is disabled only when both remote config values are true.
      val disable =
        YoModel.remoteConfig.isAggressiveBackgroundDownloadAllowed &&
          YoModel.remoteConfig.getBoolean("disable_job_controller_if_aggressive_background_download_allowed")

      enabled = !disable
      updateWorkRequests()
    }
  }

  private val optionsListener: EventListener<Any?> = object : EventListener<Any?> {
    override fun onEvent(value: Any?) {
      updateWorkRequests()
    }
  }

  /**
   * The first pass runs before subscribing, so work matches the current state even if no event
   * ever fires.
   */
  fun start() {
    updateWorkRequests()
    val yoHost = YoHost.getInstance()
    val model = yoHost.model
    val notificationService = yoHost.notificationService
    notificationService?.ongoingEvent?.add(ongoingNotificationListener)
    yoHost.sessionEvent.add(wallpaperListener)
    model.widgetInfoCollection.onChange.add(widgetListener)
    YoModel.remoteConfig.onChange.add(remoteConfigListener)
    YoModel.options.onChange.add(optionsListener)
  }

  /**
   * Blocks on WorkManager futures through get(), so each call waits for the work queries to
   * finish.
   */
  private fun updateWorkRequests() {
    val yoHost = YoHost.getInstance()
    val workManager = WorkManager.getInstance(yoHost.context)
    val locationManager = yoHost.model.locationManager
    val workInfoListFuture = workManager.getWorkInfosByTag("weather_download")
    // This return leaves isActive and isForecastActive at their values from the last enabled pass,
    // and only RUNNING work is cancelled here, not enqueued work.
    if (!enabled) {
      for (workInfo in workInfoListFuture.get()) {
        if (workInfo.state == WorkInfo.State.RUNNING) {
          workManager.cancelWorkById(workInfo.id)
        }
      }
      return
    }
    val model = yoHost.model
    val workRequests = HashMap<String, WorkKey>()

    val notificationService = YoHost.getInstance().notificationService
    val notificationOngoing = notificationService?.isOngoing() ?: false
    val wallpaperActive = YoHost.getInstance().hasActiveSessions()
    isActive = false
    isForecastActive = false

    if (notificationOngoing || wallpaperActive) {
      // The wallpaper wins when both are on; the else branch cannot be reached inside this if.
      val clientItem = when {
        wallpaperActive -> "wallpaper"
        notificationOngoing -> "notification"
        else -> throw IllegalStateException("Unexpected clientItem")
      }
      isActive = true

      // checkNotNull throws IllegalStateException if the home id cannot be resolved; the map key
      // has the same "id/current" form that the widget loop builds.
      val key = WorkKey(checkNotNull(locationManager.resolveHomeId()), "current", clientItem)
      workRequests[key.uniqueName] = key
      if (FeatureFlags.isAllowed()) {
        isForecastActive = true
        val key = WorkKey(checkNotNull(locationManager.resolveHomeId()), "forecast", clientItem)
        workRequests[key.uniqueName] = key
      }
    }

    // widgets -----
    val widgetInfos = model.widgetInfoCollection.widgetInfos
    var i = 0
    val n = widgetInfos.size
    while (i < n) {
      val info = widgetInfos[i]
      val isHome = "#home" == info.locationId
      if (isHome) {
        isActive = true
      }
      // checkNotNull throws if the normalized widget location cannot be resolved.
      val locationId = checkNotNull(locationManager.resolveId(LocationId.normalizeId(info.locationId)))
      val workKey = "$locationId/current"
      // An existing entry keeps its clientItem. For example, if the wallpaper is active and home
      // resolves to "123", "123/current" already holds "wallpaper", so a widget resolving to "123"
      // reuses that key instead of adding a "widget" one.
      var key = workRequests[workKey]
      if (key == null) {
        key = WorkKey(locationId, "current", "widget")
      }
      workRequests[workKey] = key
      // widget types that show a forecast
      when (info.type) {
        3, 6 -> {
          if (isHome) {
            isForecastActive = true
          }
          val workKey = "$locationId/forecast"
          var key = workRequests[workKey]
          if (key == null) {
            key = WorkKey(locationId, "forecast", "widget")
          }
          workRequests[workKey] = key
        }
      }
      i++
    }
    // cancel work requests that are no longer needed
    val usedIds: MutableSet<UUID> = LinkedHashSet()
    // Only ids of unique works for wanted keys are collected; a key with no enqueued work yet adds
    // nothing here and is enqueued after the cancel step.
    for ((_, workKey) in workRequests.entries) {
      val future = workManager.getWorkInfosForUniqueWork(
        WeatherDownloadWorker.uniqueWorkName(workKey.locationId, workKey.requestId)
      )
      for (workInfo in future.get()) {
        usedIds.add(workInfo.id)
      }
    }
    for (workInfo in workInfoListFuture.get()) {
      if (!usedIds.contains(workInfo.id)) {
        // Finished work is left alone; unfinished tagged work outside usedIds, such as work for a
        // location whose widget was removed, is cancelled.
        if (!workInfo.state.isFinished) {
          workManager.cancelWorkById(workInfo.id)
          MpLoggerKmp.i("work cancelled $workInfo")
        }
      }
    }

    if (NetworkUtils.debug) {
      for (workKey in workRequests.values) {
        // A location unknown to LocationInfoCollection is reported with its key fields and
        // skipped, since the worker cancels any run for such a location.
        if (LocationInfoCollection.getOrNull(workKey.locationId) == null) {
          val log = ErrorReporter.log2
          log.setExtra("locationId", workKey.locationId)
          log.setExtra("clientItem", workKey.clientItem)
          log.setExtra("requestId", workKey.requestId)
          log.report(IllegalStateException("info not found, background download skipped"))
          continue
        }
        WeatherDownloadWorker.enqueue(workKey.locationId, workKey.requestId, workKey.clientItem)
      }
    }
  }

  /**
   * Describes one wanted download; uniqueName is the map key, while
   * WeatherDownloadWorker.uniqueWorkName adds a prefix for the WorkManager name.
   */
  private class WorkKey(val locationId: String, val requestId: String, val clientItem: String) {
    val uniqueName: String
      get() = "$locationId/$requestId"

  }
}
