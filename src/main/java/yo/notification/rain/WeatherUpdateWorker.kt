/*
 * Runs hourly under WorkManager: each run posts to the main thread, where it looks up the home
 * location and enqueues its nowcasting weather download. The worker thread waits for that step to
 * finish. schedule registers the unique periodic work.
 */
package yo.notification.rain

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import rs.lib.mp.thread.Threads
import yo.host.YoHost
import yo.host.worker.WeatherDownloadWorker

/**
 * Keeps the home location's nowcasting weather fresh for the rain notification: every hour it asks
 * for a download of the home location's nowcasting weather.
 */
class WeatherUpdateWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    override fun doWork(): Result {
        // The worker thread blocks on this latch until the posted block has run, so the result
        // reflects whether enqueueing threw.
        val latch = CountDownLatch(1)
        var error: Exception? = null
        Threads.mainThread().post {
            try {
                val locationManager = YoHost.getInstance().model.locationManager
                val homeId = locationManager.resolveHomeId()
                // With no home location nothing is enqueued, and the run still succeeds.
                if (homeId != null) {
                    WeatherDownloadWorker.enqueue(homeId, "nowcasting", "rain_notification")
                }
            } catch (e: Exception) {
                error = e
            }
            latch.countDown()
        }
        latch.await()
        // An exception from the main-thread step makes WorkManager retry the run later.
        return if (error == null) Result.success() else Result.retry()
    }

    companion object {
        const val WORK_NAME = "weather_update"

        @JvmStatic
        fun schedule(context: Context) {
            val request = PeriodicWorkRequest.Builder(WeatherUpdateWorker::class.java, 1, TimeUnit.HOURS).build()
            // With KEEP, calling schedule while this work is already scheduled leaves the existing
            // schedule in place.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
