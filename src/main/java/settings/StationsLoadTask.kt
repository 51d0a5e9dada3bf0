/*
 * A JSON load whose URL asks the location server for stations near one location id. A successful
 * load with an array body becomes a distance-sorted station list; any other outcome leaves
 * stations null.
 */
package settings

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonLoadTask
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.server.YoServer

/**
 * Loads the weather stations near a location from the location server, nearest first.
 */
class StationsLoadTask(val locationId: String) : JsonLoadTask(buildUrl(locationId)) {
    /**
     * Null until a load succeeded.
     */
    var stations: List<StationInfo>? = null
        private set

    override fun doFinish(e: TaskEvent) {
        if (!isSuccess) return
        // A body that is not an array also leaves stations null, which the settings screen shows
        // as a load error.
        val array = json as? JsonArray ?: return
        // Entries that give no StationInfo are dropped. NaN distances sort as Float.MAX_VALUE, so
        // a station 2.5 km away comes before one of unknown distance.
        stations = array.mapNotNull { StationInfo.fromJson(it as? JsonObject) }
            .sortedBy { if (it.distanceKm.isNaN()) Float.MAX_VALUE else it.distanceKm }
    }

    companion object {
        fun buildUrl(locationId: String): String =
            YoServer.getLocationServerUrl() + "/stations?location_id=" + locationId
    }
}
