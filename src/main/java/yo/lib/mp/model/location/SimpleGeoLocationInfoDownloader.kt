/*
 * Resolves location info for one geo position at a time and keeps that position in pendingLocation
 * until a download succeeds or the downloader is cancelled. download stores the position,
 * subscribes to connection changes and starts a LocationInfoDownloadTask only when online.
 * onTaskFinish either passes the result to the geo location monitor or, on error, has the
 * AutoRepeater schedule retryDownload. Reconnecting also calls retryDownload while a position is
 * pending, and cancel and dispose tear down through finish.
 */
package yo.lib.mp.model.location

import download.NetworkConnection
import geo.GeoLocation
import rs.lib.mp.task.TaskEvent
import app.util.AutoRepeater
import app.util.Logger
import yo.lib.mp.model.YoModel

class SimpleGeoLocationInfoDownloader : GeoLocationInfoDownloader() {
    private var locationInfoTask: LocationInfoDownloadTask? = null
    private var pendingLocation: GeoLocation? = null
    override fun getPendingLocation(): GeoLocation? = pendingLocation
    override fun isPending(): Boolean = pendingLocation != null

    /**
     * The AutoRepeater calls this after a scheduled delay, and it retries with the stored
     * pendingLocation.
     */
    private val onAutoRetryCallback: () -> Unit = {
        Logger.info("SimpleLocationInfoDownloader.onRetry()")
        retryDownload()
    }

    /**
     * The repeater is started at construction, so scheduled retries fire without an explicit
     * start, and finish resets it.
     */
    private val autoRepeater: AutoRepeater = AutoRepeater(onAutoRetryCallback).apply {
        name = "SimpleLocationInfoDownloader"
        setRunning(true)
    }

    /**
     * Coordinates go into the request as Float, while altitude and accuracy travel on the task so
     * that onTaskFinish can report them with the result.
     */
    private fun createLocationInfoTask(location: GeoLocation, manual: Boolean): LocationInfoDownloadTask {
        val request = ServerLocationInfoRequest(location.latitude.toFloat(), location.longitude.toFloat())
        request.clientItem = "iosApp"
        val task = LocationInfoDownloadTask(request)
        task.altitude = location.altitude
        task.accuracy = location.accuracy
        task.manual = manual
        task.name = "LocationInfoDownloadTask from SimpleLocationInfoDownloader"
        return task
    }


    /**
     * Shared teardown that stops retries, unsubscribes from connection events and drops the
     * pending position, so isPending becomes false.
     */
    private fun finish() {
        Logger.info("SimpleGeoLocationInfoDownloader.finish()")
        autoRepeater.reset()
        NetworkConnection.eventDispatcher.remove(::onConnectionChange)
        pendingLocation = null
    }

    override fun cancel() {
        locationInfoTask?.cancel()
        locationInfoTask = null
        finish()
    }

    override fun dispose() {
        if (isPending()) {
            cancel()
        }
    }

    /**
     * Restarts the download on reconnect only while a position is still pending, so events after a
     * success or cancel do nothing.
     */
    fun onConnectionChange(event: Any?) {
        if (GeoLocationMonitor.TRACE) {
            Logger.info("SimpleLocationInfoDownloader.onConnectionChange(), networkConnected=${NetworkConnection.isConnected}")
        }
        if (NetworkConnection.isConnected && isPending()) {
            retryDownload()
        }
    }

    fun onTaskFinish(event: TaskEvent?) {
        val task = (checkNotNull(event).task as LocationInfoDownloadTask)
        Logger.info("SimpleLocationInfoDownloader.onTaskFinish()")

        if (task.error != null) {
            Logger.info("error=" + task.error)
        }
        if (task.isCancelled) {
            Logger.info("cancelled")
        }

        // Success clears pendingLocation without calling finish, so the connection listener stays
        // registered but is ignored afterwards.
        if (task.isSuccess) {
            val geoLocationMonitor = YoModel.locationManager.geoLocationMonitor
            val info = checkNotNull(task.info)
            geoLocationMonitor.locationInfoKnown(
                task.request.latitude,
                task.request.longitude,
                task.altitude,
                task.accuracy,
                info
            )
            pendingLocation = null
        }

        // Only errors schedule a retry, so a cancellation without an error leaves the position
        // pending until the next reconnect.
        if (task.error != null) {
            autoRepeater.scheduleNextRetry()
        }
    }

    /**
     * Leaves locationInfoTask set, because both callers replace it with a new task right after.
     */
    private fun cancelRunningTask() {
        if (locationInfoTask != null && locationInfoTask!!.isRunning) {
            locationInfoTask!!.cancel()
        }
    }

    private fun retryDownload() {
        cancelRunningTask()

        // Retries are never marked manual, and this throws IllegalStateException if nothing is
        // pending.
        val task = createLocationInfoTask(checkNotNull(pendingLocation) { "pendingLocation is null" }, false)
        task.setOnFinishCallbackFun(::onTaskFinish)
        task.start()
        locationInfoTask = task
    }

    override fun download(location: GeoLocation, manual: Boolean) {
        Logger.info("SimpleLocationInfoDownloader.download(), (" + location.latitude + ", " + location.longitude + ")")
        cancelRunningTask()
        pendingLocation = location

        // The listener is subscribed before the connectivity check, so an offline request starts
        // later through onConnectionChange.
        NetworkConnection.eventDispatcher.add(::onConnectionChange)
        if (!NetworkConnection.isConnected) {
            return
        }
        val task = createLocationInfoTask(location, manual)
        task.setOnFinishCallbackFun(::onTaskFinish)
        task.start()
        locationInfoTask = task
    }

}
