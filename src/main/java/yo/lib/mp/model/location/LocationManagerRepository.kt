/*
 * Saves the location manager and its locations to the options database and restores them. readJson
 * passes the stored "location" JSON to the manager's restore. writeJson builds the same keys from
 * the manager. write takes a snapshot on the calling thread: the manager JSON and one JSON string
 * per location with an id. It then hands these strings to a worker task that stores them in a
 * single transaction. Each write starts a new Write task. WriteTransactionTask forwards that
 * task's start event to one long-lived signal, so a listener added once hears every write.
 */
package yo.lib.mp.model.location

import app.util.getDefaultSink
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.WorkerTask
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * Stores the location manager in the database: its own properties as JSON under the "location"
 * key, and the info of each known location in the locations table.
 */
class LocationManagerRepository(private val manager: LocationManager) {
    /**
     * False until setFirstLaunch is called; nothing in this class changes it otherwise.
     */
    private var firstLaunch = false

    /**
     * Set when the load found no stored locations.
     */
    val isFirstLaunch: Boolean
        get() = firstLaunch

    /**
     * One instance for the repository's lifetime, so listeners on its onStartSignal stay attached
     * across all writes.
     */
    val writeTransactionTask = WriteTransactionTask()

    fun setFirstLaunch(value: Boolean) {
        firstLaunch = value
    }

    fun readJson(json: JsonObject) {
        // A "recents" value that is missing or not an array gives an empty list, and entries that
        // are not primitives are dropped; for example ["a", {}, "b"] restores as [a, b].
        val recents = (JsonUtil.getElement(json, "recents") as? JsonArray)
            ?.mapNotNull { (it as? JsonPrimitive)?.content }
            ?: emptyList()
        // A missing "geoLocationOn" restores as false; the two ids come back as null when absent.
        manager.restore(
            JsonUtil.getString(json, "fixedHomeId"),
            JsonUtil.getBoolean(json, "geoLocationOn", false),
            JsonUtil.getString(json, "geoLocationId"),
            recents,
        )
    }

    /**
     * Writes the same keys readJson reads, so writing and then reading gives the same manager
     * state.
     */
    fun writeJson(map: MutableMap<String, JsonElement>) {
        JsonUtil.putString(map, "fixedHomeId", manager.fixedHomeId)
        map["geoLocationOn"] = JsonPrimitive(manager.isGeoLocationOn)
        JsonUtil.putString(map, "geoLocationId", manager.geoLocationId)
        // The recents keep their order, so readJson restores the same sequence.
        map["recents"] = JsonArray(manager.recents.map { JsonPrimitive(it) })
    }

    /**
     * Takes the manager's state and every known location on the calling thread, then writes them
     * off it in one transaction.
     */
    fun write() {
        // LinkedHashMap keeps keys in the order writeJson puts them, so the stored string has a
        // stable key order.
        val map = LinkedHashMap<String, JsonElement>()
        writeJson(map)
        val json = JsonUtil.toJsonString(JsonObject(map))
        // The strings are built here, before the task starts, so the worker only sees finished
        // strings and never the live location objects; locations with a null id are left out.
        val locations = LocationInfoCollection.getAll().mapNotNull { info -> info.id?.let { it to info.toJsonString() } }
        writeTransactionTask.launch(json, locations)
    }

    /**
     * Launches the write transactions; [onStartSignal] tells of each one as it starts.
     */
    class WriteTransactionTask {
        @JvmField
        val onStartSignal = Signal<TaskEvent>()

        fun launch(json: String, locations: List<Pair<String, String>>) {
            val task = Write(json, locations)
            // Forwards each task's start event to the shared signal; the task's other events are
            // not forwarded.
            task.onStartSignal.add { onStartSignal.dispatch(it) }
            task.start()
        }
    }

    private class Write(private val json: String, private val locations: List<Pair<String, String>>) : WorkerTask(getDefaultSink()) {
        override fun doRun() {
            val db = MpOptionsDatabaseAccess.db
            try {
                // All puts commit together or none do, so the manager row and the location rows
                // cannot disagree after a failure.
                db.transaction {
                    db.locationQueries.put("location", json)
                    for ((id, locationJson) in locations) {
                        db.locationsQueries.put(id, locationJson)
                    }
                }
            } catch (e: Exception) {
                // A failure is stored as the task's error rather than thrown, and the write is not
                // retried.
                error = RsError("writeError", e, "location manager write failed")
            }
        }
    }
}
