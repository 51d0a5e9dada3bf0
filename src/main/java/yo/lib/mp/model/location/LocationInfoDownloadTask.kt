/*
 * Loads location JSON from a URL built from the request when the task is made, then in doFinish
 * reads it into a LocationInfo bound to the main thread pool. The task only carries altitude,
 * accuracy and manual and does not read them.
 */
package yo.lib.mp.model.location

import app.util.getMainThreadPool
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonLoadTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.server.LocationServer
import yo.lib.mp.model.server.YoServer

/**
 * Downloads the info of the requested location from the location server; [info] holds it once
 * the task is done.
 */
class LocationInfoDownloadTask(val request: ServerLocationInfoRequest) :
    JsonLoadTask(LocationServer.composeLocationInfoUrl(YoServer.getLocationServerUrl(), request)) {

    var info: LocationInfo? = null
        private set

    /**
     * The geo location the request was made for: its altitude in metres and accuracy.
     */
    var altitude = 0.0
    var accuracy = 0f

    /**
     * Set when the user asked for the download.
     */
    var manual = false

    override fun doFinish(e: TaskEvent) {
        // A failed load leaves info null and keeps the error the load set.
        if (!isSuccess) return
        val info = LocationInfo(getMainThreadPool())
        val json = json as? JsonObject
        // A body that is not an object, or that lacks a valid "server" part, becomes a load error,
        // and info stays null.
        if (json == null || !info.readJson(json)) {
            error = RsError("loadError", "Error", "location info is broken, request: $request")
            return
        }
        this.info = info
    }
}
