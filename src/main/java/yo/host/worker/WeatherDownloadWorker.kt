/*
 * Runs one periodic background weather download for a location as a WorkManager ListenableWorker.
 * startWork hands WorkManager a future, stores its completer, waits for the host to load, then
 * reads locationId, requestId and clientItem from the input data. The run ends with success when
 * the cached or home transient weather is already updated or a matching load is in progress, and
 * ends cancelled when the location is unknown. Otherwise it starts a WeatherLoadTask whose outcome
 * sets the result. The companion builds unique names and enqueues the periodic request that
 * JobController schedules and cancels.
 */
package yo.host.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.TimeUnit
import network.NetworkUtils
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import app.util.Logger as MpLoggerKmp
import app.util.getMainThreadPool
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.WeatherRequest

class WeatherDownloadWorker(appContext: Context, private val params: WorkerParameters)
  : ListenableWorker(appContext, params) {
  /**
   * Set in startWork before any other path runs; every path must resolve it, or the future
   * returned to WorkManager never completes.
   */
  lateinit var completer: CallbackToFutureAdapter.Completer<Result>
  var loadTask: Task? = null

  override fun onStopped() {
    // Cancels a running load on the main thread pool and drops the reference.
    getMainThreadPool().tryStart {
      loadTask?.let {
        if (it.isRunning) {
          it.cancel()
        }
        loadTask = null
      }
    }
  }

  private fun loadWeather(locationId: String, requestId: String, clientItem: String) {
    val yoHost = YoHost.getInstance()
    val weatherRequestLocal:WeatherRequest = yoHost.model.locationManager.createWeatherRequest(locationId, requestId)
    MpLoggerKmp.i("WeatherDownloadWorker.loadWeather(), requestId=${requestId}, locationId=${weatherRequestLocal.locationId}, clientItem=$clientItem")

    // If an identical load is already running, this run reports success and leaves the refresh to
    // that load.
    if (WeatherManager.isLoading(locationId, requestId, weatherRequestLocal.providerId)) {
      completer.set(Result.success())
      return
    }

    weatherRequestLocal.background = yoHost.applicationBackgroundMonitor.isBackground
    // The suffix marks the request as coming from this worker, so "widget" becomes "widget_w".
    weatherRequestLocal.clientItem = "${clientItem}_w"
    val cache = WeatherManager.getCache()
    val record = cache.getRecord(weatherRequestLocal, false)
    // Falls back to the cached record's provider when the request names none.
    val providerId = weatherRequestLocal.providerId ?: record?.providerId
    if (YoModel.remoteConfig.isProviderLimitedInBackground(providerId)) {
      val notificationService = yoHost.notificationService
      // The delay applies only when the provider is limited in background, the ongoing
      // notification is shown, and the device is offline.
      if (notificationService?.isOngoing() == true && !NetworkUtils.isOnline(applicationContext)) {
        weatherRequestLocal.downloadDelay =
          YoModel.remoteConfig.getLongParameter("limit_background_weather_delay_ms")
      }
    }

    val task = WeatherLoadTask(weatherRequestLocal)
    loadTask = task
    task.name = task.name + ", from WeatherJobService"
    task.onFinishSignal.add(object : EventListener<Any?> {
      override fun onEvent(value: Any?) {
        observeTask(task)
      }
    })
    task.start()
  }

  private fun observeTask(task: Task) {
    val yoHost = YoHost.getInstance()
    // The completer is resolved only after whenWorkFinished calls back, and cancellation is
    // checked before error.
    yoHost.whenWorkFinished {
      when {
        task.isCancelled -> {
          completer.setCancelled()
        }
        task.error != null -> {
          completer.set(Result.failure())
        }
        else -> {
          completer.set(Result.success())
        }
      }
    }
  }

  override fun startWork(): ListenableFuture<Result> {
    return CallbackToFutureAdapter.getFuture<Result> {
      completer ->
      this.completer = completer
      val yoHost = YoHost.getInstance()
      yoHost.load {
        loadFromInputData()
      }
    }
  }

  private fun loadFromInputData() {
    val inputData = params.inputData
    // The cast throws if the key is missing; enqueue always writes all three keys.
    val locationId = inputData.getString("locationId") as String

    val remoteGeo = LocationInfoCollection.getOrNull(locationId)
    if (remoteGeo == null) {
      completer.setCancelled()
      return
    }

    val requestId = inputData.getString("requestId") as String
    val clientItem = inputData.getString("clientItem") as String
    val locationManager = YoHost.getInstance().model.locationManager
    val cacheRequest = locationManager.createWeatherRequest(locationId, requestId)

    // first look if there is updated home transient weather
    if ("#home" == locationId && locationManager.isGeoLocationEnabled) {
      locationManager.findBestTransientWeatherRecord(requestId) { record ->
        if (record != null && record.isUpdated) {
          completer.set(Result.success())
        } else {
          loadWeather(locationId, requestId, clientItem)
        }
      }
      return
    }

    val record = WeatherManager.getCache().getRecord(cacheRequest, false)

    // if we have updated weather, we are done
    if (record != null && record.isUpdated) {
      completer.set(Result.success())
      return
    }

    loadWeather(locationId, requestId, clientItem)
  }

  companion object {
    fun uniqueWorkName(resolvedId: String, requestId: String): String {
      return "weather_download:$resolvedId/$requestId"
    }

    fun enqueue(resolvedId: String, requestId: String, clientItem: String) {
      // Both checks reject unresolved ids: the id must be non-empty after stripGn and must not
      // contain "#", as in "#home".
      require(LocationId.stripGn(resolvedId) != "") { "locationId is an empty string" }
      require(!resolvedId.contains("#"))
      val yoHost = YoHost.getInstance()
      val workManager = WorkManager.getInstance(yoHost.context)
      val data = Data.Builder()
        .putString("locationId", resolvedId)
        .putString("requestId", requestId)
        .putString("clientItem", clientItem)
        .build()


      val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
      // The remote value is in minutes, so 60 gives 3,600,000 ms.
      val updateInterval = YoModel.remoteConfig.getLongParameter("job_controller_update_interval_minutes") * 60000L

      val workName = uniqueWorkName(resolvedId, requestId)
      // The "weather_download" tag lets JobController find and cancel this work; retries back off
      // exponentially from one second, and runs wait for a network connection.
      val request = PeriodicWorkRequest.Builder(WeatherDownloadWorker::class.java, updateInterval, TimeUnit.MILLISECONDS)
        .setInputData(data)
        .addTag("weather_download")
        .addTag(workName)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
        .setConstraints(constraints)
        .build()
      // KEEP leaves existing work with the same name untouched, so a changed clientItem or
      // interval takes effect only after that work is cancelled.
      workManager.enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP, request)
    }
  }
}
