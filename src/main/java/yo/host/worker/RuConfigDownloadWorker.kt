/*
 * Downloads a JSON config, picking one of four files by whether the device language and the last
 * home country are Russian, and stores its root_domain in GeneralSettings. downloadIfStale checks
 * the fetch policy and a cooldown since the last attempt before calling scheduleDownload.
 * scheduleDownload enqueues a unique, network-constrained job, and WorkManager then calls
 * startWork, which wraps startDownload in a future. The task field is shared between startDownload
 * and onStopped, so a stop can cancel the download on the main thread pool.
 */
package yo.host.worker

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import c8.AppInfo
import com.google.common.util.concurrent.ListenableFuture
import time.TimeUtil
import app.util.Analytics
import app.util.AppContext
import app.util.Logger
import app.util.getMainThreadPool
import i18n.Localizer
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.net.HttpError
import rs.lib.mp.task.NetTask
import yo.lib.mp.model.options.GeneralSettings
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class RuConfigDownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    /**
     * Set in startDownload. The finish callback completes through its captured parameter rather
     * than this field.
     */
    lateinit var completer: CallbackToFutureAdapter.Completer<Result>

    /**
     * Holds the running download so onStopped can cancel it.
     */
    var task: NetTask? = null

    private fun startDownload(completer: CallbackToFutureAdapter.Completer<Result>) {
        Logger.i("RuConfigDownloadWorker.startWork()")

        this.completer = completer

        var locale = Locale.getDefault().language
        val isRuLocale = Localizer.normalizeLanguage(locale) == "ru"
        val isRuGeoLocation = GeneralSettings.lastHomeCountryCode == "ru"
        // The when takes the first match, so both flags true picks the combined file. For example,
        // a ru language with a non-ru home country gives configUrl plus ru_config_ru_locale.json.
        val url = configUrl + when {
            isRuLocale && isRuGeoLocation -> "ru_config_ru_locale_ru_home.json"
            isRuLocale -> "ru_config_ru_locale.json"
            isRuGeoLocation -> "ru_config_ru_home.json"
            else -> "ru_config.json"
        }
        val task = JsonDownloadTask(url, false)
        this.task = task

        // An error, whether 404 or not, ends the work as failed.
        task.setOnFinishCallbackFun { event ->
            if (task.isCancelled) {
                // A cancelled task cancels the future and leaves the stored domain untouched.
                completer.setCancelled()
                return@setOnFinishCallbackFun
            }

            val error = task.error
            if (error != null) {
                Logger.i("RuConfigDownloadWorker, finish, error")
                if (error is HttpError) {
                    val response = error.statusCode
                    // Only a 404 clears the stored root domain; any other error keeps the last
                    // value.
                    if (response == 404) {
                        Logger.i("File not found, rootDomain discarded to default")
                        GeneralSettings.serverRootDomain = null
                    }
                }
                completer.set(Result.failure())
            } else {
                Logger.i("RuConfigDownloadWorker, finish, success")
                val json = task.getJsonObject()
                // A missing root_domain key stores null, clearing any earlier domain, yet still
                // counts as success.
                val rootDomain = JsonUtil.getStringOrNull(json, "root_domain")
                if (rootDomain != null) {
                    Logger.i("ru_config detected domain: \"$rootDomain\"")
                }
                GeneralSettings.serverRootDomain = rootDomain
                completer.set(Result.success())
            }

        }
        Logger.i("RuConfigDownloadWorker.onStartJob(), before task.start()")
        task.start()
    }

    /**
     * The running check and the cancel are posted to the main thread pool, so they happen there
     * and not on the thread that calls onStopped.
     */
    override fun onStopped() {
        Logger.i("DownloadGeoLocationInfoWorker.onStopped()")
        getMainThreadPool().post {
            if (task != null) {
                if (task!!.isRunning) {
                    task!!.cancel()
                }
                task = null
            }
        }
    }

    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture(::startDownload)

    companion object {
        /**
         * Where the config files lie; a setting, so tests can point it at a local server.
         */
        var configUrl = "https://config.appserver.example/"

        /**
         * Schedules ru config download.
         */
        fun scheduleDownload() {
            Logger.i("RuConfigDownloadWorker.download(), scheduling...")
            val context = AppContext.context
            val workManager = WorkManager.getInstance(context)

            val data = Data.Builder().build()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // The ruConfig tag is what isDownloadScheduled queries. Backoff grows exponentially
            // from 5000 ms.
            val workRequest = OneTimeWorkRequest.Builder(RuConfigDownloadWorker::class.java)
                .setInputData(data)
                .addTag("ruConfig")
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5000, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build()

            // When work is disabled, nothing is enqueued. REPLACE makes a new request supersede
            // one still pending.
            if (AppInfo.isWorkEnabled) {
                workManager.enqueueUniqueWork("download-ru-config", ExistingWorkPolicy.REPLACE, workRequest)
            }
        }

        /**
         * @return True if any scheduled work is in progress now
         */
        fun isDownloadScheduled(): Boolean {
            val context = AppContext.context
            val workManager = WorkManager.getInstance(context)

            // get() blocks the calling thread until the work info query completes.
            val workInfo = workManager.getWorkInfosByTag("ruConfig").get()
            // Succeeded, failed, blocked or cancelled work counts as not scheduled.
            return workInfo.any { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
        }

        /**
         * Checks whether ru_config.json is stale and schedules download in this case
         */
        fun downloadIfStale() {
            val locale = Locale.getDefault().language
            val isRuLocale = Localizer.normalizeLanguage(locale) == "ru"
            val ruConfigFetchPolicy = GeneralSettings.ruConfigFetchPolicy

            // Policy all fetches for any language, and ru_locale fetches only when the device
            // language normalizes to ru. Any other policy value never fetches.
            if (ruConfigFetchPolicy == "all" || (ruConfigFetchPolicy == "ru_locale" && isRuLocale)) {
                // The cooldown is 60,000 ms while Analytics is paused and 3,600,000 ms otherwise.
                val cooldownInterval = if (Analytics.isPaused()) {
                    60_000
                } else {
                    3600_000
                }
                val lastDownloadElapsed = TimeUtil.nowMillis() - GeneralSettings.ruConfigLastDownloadGmt
                // abs also lets a stored time in the future pass. For example, a clock moved back
                // two hours gives -7,200,000, whose magnitude exceeds either cooldown.
                if (abs(lastDownloadElapsed) > cooldownInterval) {
                    if (!isDownloadScheduled()) {
                        // The timestamp is written when the download is scheduled, not when it
                        // succeeds, so a failed download still waits out the cooldown.
                        GeneralSettings.ruConfigLastDownloadGmt = TimeUtil.nowMillis()
                        scheduleDownload()
                    }
                }
            }
        }
    }
}
