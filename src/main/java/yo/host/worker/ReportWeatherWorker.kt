/*
 * Uploads one set of weather observations to the server as a WorkManager job. The companion's
 * enqueue turns the data into work input and schedules a unique, network-constrained request that
 * replaces any pending one, and cancel removes it. When the job runs, startWork wraps the flow in
 * a future and stores its completer in a field. The input's age is checked, and send then builds
 * the URL parameter map and starts a WeatherSender request whose outcome sets the work result. If
 * the future is cancelled, its listener cancels the in-flight request held in weatherSendTask.
 */
package yo.host.worker

import android.content.Context
import android.widget.Toast
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Data
import c8.AppInfo
import com.google.common.util.concurrent.ListenableFuture
import time.TimeUtil
import hi.WeatherSender
import app.util.Analytics
import report.ErrorReporter
import download.InternetLock as InternetAccessLock
import yo.host.YoHost
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.server.YoServer
import java.util.concurrent.TimeUnit

class ReportWeatherWorker(context: Context, parameters: WorkerParameters) : ListenableWorker(context, parameters) {

    /**
     * Completes the work
     */
    private lateinit var myCompleter: CallbackToFutureAdapter.Completer<Result>

    /**
     * Currently running send request
     */
    private var weatherSendTask: WeatherSender.Request? = null

    /**
     * Converts URl param value to string by its name. For example, the value of "lat" param should be converted to string to be passed as a single URl param
     * using "=" sign
     */
    private fun formatParam(name: String, value: Any?): String {
        // The three named keys get dedicated formatting, and their values must be of the cast type
        // or the cast throws. For example, utc_observed with a Long time becomes TimeUtil's GMT
        // text with Z appended. Any other Double goes through the generic earth-coordinate
        // formatter. A null from any formatter yields an empty string.
        return when (name) {
            "lat" -> LocationManager.formatLatitudeOrNull(value as Double) ?: ""
            "lon" -> LocationManager.formatLongitudeOrNull(value as Double) ?: ""
            "utc_observed" -> TimeUtil.formatGmt(value as Long) + "Z"

            else -> {
                // generic conversions based on parameter value
                when (value) {
                    is Double -> LocationManager.formatEarthCoordinateOrNull(value) ?: ""
                    is Int -> value.toString()
                    is Float -> value.toString()
                    is String -> value
                    else -> throw IllegalArgumentException("Unexpected parameter $name")
                }
            }
        }
    }

    /**
     * Sends weather data to server
     */
    private fun send(data: Data) {
        ErrorReporter.i("ReportWeatherWorker", "send: gmt=${TimeUtil.formatGmt(WeatherData.fromData(data).utcObserved)}")
        // Keeps each entry whose value is non-null and not a NaN Float or Double and whose key is
        // not holdFor, then formats it. holdFor serves only the age check in startWorkAsync and is
        // not sent. A value of a type formatParam does not handle, such as a Long under an unnamed
        // key, makes it throw.
        val params = data.keyValueMap.mapNotNull { (key, value) ->
            if (value != null
                && !(value is Float && value.isNaN())
                && !(value is Double && value.isNaN())
                && key != "holdFor"
            ) key to value else null
        }
            .associate { (key, value) -> key to formatParam(key, value) }
            .toMutableMap()

        // Server-wide params are written after the data entries, so they win on a key clash. A
        // null value is sent as the text null.
        YoServer.params.keys.forEach {
            params[it] = YoServer.params.getValue(it) ?: "null"
        }
        // Written last, so it overrides any cid from the data or the server params.
        params["cid"] = YoServer.clientId

        // The lock check runs after the map is built. A locked state ends the work as failed
        // rather than asking for a retry.
        if (InternetAccessLock.isLocked()) {
            // internet access is locked
            ErrorReporter.i("ReportWeatherWorker", "send: InternetAccessLock")
            myCompleter.set(Result.failure())
            return
        }

        val task = WeatherSender()
        task.setOnResult { isSuccess ->
            if (Analytics.isPaused()) {
                // The toast shows only while Analytics reports paused.
                Toast.makeText(applicationContext, "User weather send success=$isSuccess", Toast.LENGTH_LONG).show()
            }
            // A failed send asks for a retry, which WorkManager reschedules using the exponential
            // backoff set in enqueue.
            if (isSuccess) {
                myCompleter.set(Result.success())
            } else {
                myCompleter.set(Result.retry())
            }
        }
        // Kept so that onFutureDone can cancel the request if the future is cancelled.
        weatherSendTask = task.send(params)
    }

    private fun startWorkAsync(completer: CallbackToFutureAdapter.Completer<Result>): Any? {
        return YoHost.getInstance().load {
            // Stored before send runs, because send and its result callback complete the work
            // through this field.
            this.myCompleter = completer

            YoHost.getInstance().load {
                val data = WeatherData.fromData(inputData)
                // Age is measured from the observation time. For example, data observed 90,000 ms
                // ago with holdFor 60,000 is cancelled instead of sent.
                var diff = TimeUtil.nowMillis() - data.utcObserved
                if (diff > data.holdFor) {
                    ErrorReporter.i("ReportWeatherWorker", "skipping work because data is too old - $diff ms")
                    completer.setCancelled()
                } else {
                    send(inputData)
                }
            }
        }
    }

    private fun onFutureDone(future: ListenableFuture<*>) {
        // Only cancellation needs cleanup here: it cancels the pending send and drops the
        // reference.
        if (future.isCancelled) {
            weatherSendTask?.let {
                it.cancel()
                weatherSendTask = null
            }
        }
        if (future.isDone) {
            ErrorReporter.i("ReportWeatherWorker", "done")
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        ErrorReporter.i("ReportWeatherWorker", "startWork:")
        val future = CallbackToFutureAdapter.getFuture { completer -> startWorkAsync(completer) }
        // The listener runs on the HandlerExecutor once the future completes, whether by result or
        // by cancellation.
        future.addListener({ onFutureDone(future) }, HandlerExecutor.getInstance())

        return future
    }

    companion object {
        /**
         * Enqueues work with the given weather data, which will be uploaded to server
         */
        fun enqueue(context: Context, data: WeatherData) {
            ErrorReporter.i("ReportWeatherWorker", "enqueue")
            val analytics = Analytics.instance
            val workManager = WorkManager.getInstance(context)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // Shadows the parameter with its work Data form.
            val data = data.toWorkData()
            // The request waits one second before starting, needs a connected network, and backs
            // off exponentially from 5 minutes after a retry result.
            val workRequest = OneTimeWorkRequest.Builder(ReportWeatherWorker::class.java)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
                .build()

            // When work is disabled, nothing is scheduled. Otherwise the unique name with REPLACE
            // makes a new report supersede any pending one.
            if (AppInfo.isWorkEnabled) {
                workManager.enqueueUniqueWork("SendWeatherWorker", ExistingWorkPolicy.REPLACE, workRequest)
            }
        }

        /**
         * Cancels completion of any weather data submitted for uploading to server
         */
        fun cancel(context: Context) {
            ErrorReporter.i("ReportWeatherWorker", "cancel")
            val workManager = WorkManager.getInstance(context)
            // Uses the same unique name as enqueue, so only that report is cancelled.
            workManager.cancelUniqueWork("SendWeatherWorker")
        }
    }
}
