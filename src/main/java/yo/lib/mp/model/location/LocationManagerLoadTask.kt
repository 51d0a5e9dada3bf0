/*
 * Loads the saved location list and location-manager state from the options database, then
 * registers them on the main thread. DbTransaction runs on Dispatchers.IO and fills `locationMap`
 * from every `locations` row and `json` from the `location` row; a rolled-back transaction sets
 * `error` instead. doStart then marks a first launch, copies the entries into
 * LocationInfoCollection, links each district to its city, and makes sure an Oxford entry exists,
 * including after a failed read. When the task finishes, `locationManager.apply()` runs, and
 * afterwards the manager's `loadTask` reference is cleared.
 */
package yo.lib.mp.model.location

import report.ErrorReporter
import app.util.Logger
import app.util.getDefaultSink
import app.util.getMainThreadPool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

class LocationManagerLoadTask(val locationManager: LocationManager): Task() {

    override fun doStart() {
        // addLocationInfos calls `getMainThreadPool().checkThread()`, so registration runs in the
        // coroutine launched on Dispatchers.Main, while only the database read is moved to
        // Dispatchers.IO.
        runBlocking { getDefaultSink().launch(Dispatchers.Main) {
            runBlocking {
                try {
                    val transaction = withContext(Dispatchers.IO) {
                        DbTransaction().apply { run() }
                    }
                    // If the task was cancelled while the read ran, the results are dropped and
                    // neither done() nor errorFinish() is called.
                    if (isCancelled) return@runBlocking

                    // `error` is set only by the afterRollback hook, so on a rollback any partly
                    // filled `locationMap` is ignored.
                    if (transaction.error != null) {
                        errorFinish(transaction.error!!)
                        addOxfordIfMissing()
                        return@runBlocking
                    }

                    // A first launch is inferred when no stored row parsed into a LocationInfo,
                    // including an empty `locations` table.
                    locationManager.repository.setFirstLaunch(transaction.locationMap.isEmpty())
                    addLocationInfos(transaction.locationMap)
                    // `json` stays null when there is no `location` row, and the repository then
                    // keeps its current state.
                    if(transaction.json != null) {
                        locationManager.repository.readJson(transaction.json!!)
                    }
                    done()
                }
                catch (e: Exception) {
                    Logger.error(e.stackTraceToString())
                            throw e
                }
            }
        } }
    }

    /**
     * Registers loaded entries into the shared LocationInfoCollection, which is flagged as
     * `loading` while this runs. Entries already in the collection are never replaced.
     */
    private fun addLocationInfos(map: HashMap<String, LocationInfo>) {
        LocationInfoCollection.loading = true
        getMainThreadPool().checkThread()

        // Each value is replaced by its copy(), so the collection receives the copies rather than
        // the objects held by the transaction.
        val map = map.mapValues { it.value.copy() }

        for((key, info) in map) {
            info.threadController = getMainThreadPool()
            val serverInfo =info.serverInfo
            // The city is looked up in the collection first, then in this batch. When found only
            // in the batch it is registered here, so when the loop later reaches the city's own
            // key it is skipped at the containment check below.
            if (serverInfo.isDistrict()) {
                // district
                val cityId = LocationId.normalizeIdOrNull(serverInfo.cityId)
                var cityInfo: LocationInfo? = LocationInfoCollection.getOrNull(cityId)
                cityInfo?.let {it.threadController = getMainThreadPool()}
                if (cityInfo == null) {
                    cityInfo = map[cityId]
                    if (cityInfo == null) {
                        ErrorReporter.Log2.putContext("id", key)
                        ErrorReporter.Log2.putContext("cityId", cityId)
                        ErrorReporter.Log2.reportException(IllegalStateException("cityInfo missing"))
                        // A district whose city is missing is skipped; the rest of the load goes on.
                        continue
                    }
                    LocationInfoCollection.put(cityInfo)
                }
                info.cityInfo = cityInfo
            }
            // An entry already in the collection under this key wins, and the loaded one is
            // discarded.
            if (LocationInfoCollection.getOrNull(key) != null) continue
            LocationInfoCollection.put(info)
        }

        addOxfordIfMissing()
        LocationInfoCollection.loading = false
    }

    /**
     * Parses a built-in Oxford entry from the embedded JSON and adds it when no entry with its id
     * is registered. A parse failure throws.
     */
    private fun addOxfordIfMissing() {
        if (LocationInfoCollection.getOrNull("gn:2640729") == null) {
            val oxfordJsonString = """
                    {
                        "landscape": "com.yowindow.village",
        		        "server": {
                            "id": "gn:2640729",
                            "name": "Oxford",
                            "path": "2635167/6269131/2640729",
                            "latitude": "51.75",
                            "longitude": "-1.26",
                            "e_time_zone": "01:00",
                            "season_map": "02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter",
                            "icao": "EGTK",
                            "e_digest": "c2f98733a6e2bbcce98286a1694b0d47_01:00"
                        }
                    }"""
            val oxfordObject = JsonUtil.parse(oxfordJsonString).jsonObject
            val locationInfo = LocationInfo(null)
            val success = locationInfo.readJson(oxfordObject)
            if (!success) throw RuntimeException("oxford data are broken")
            LocationInfoCollection.put(locationInfo)
        }
    }

    /**
     * Pushes the loaded state into the manager once the task finishes.
     */
    protected override fun doFinish(e: TaskEvent) {
        locationManager.apply()
    }

    override fun doAfterFinish() {
        locationManager.loadTask = null
    }

    /**
     * Reads the stored location data in one database transaction. The caller reads the fields
     * after run() returns.
     */
    class DbTransaction: Runnable {

        var error: RsError? = null

        /**
         * Keyed by row id; rows whose JSON fails `LocationInfo.parseJsonString` are left out.
         */
        val locationMap: HashMap<String, LocationInfo> = HashMap()

        var json: JsonObject? = null

        override fun run() {

            val db = MpOptionsDatabaseAccess.db

            try {
                db.transaction {
                    afterRollback {
                        Logger.info("afterRollback()")
                        ErrorReporter.Log2.reportException(IllegalStateException("jsonMap transaction error, LocationManager properties were not loaded."))
                        error = RsError("error", "Error")
                    }
                    afterCommit {
                        Logger.info("afterCommit()")
                    }
                    // Rethrowing inside the transaction block makes it roll back, which runs
                    // afterRollback and sets `error`.
                    try {
                        // location table
                        val s: String? = db.locationQueries.get("location").executeAsOneOrNull()?.json
                        s?.let { json = s.let { _s -> JsonUtil.parseObject(_s) } }

                        // locations table
                        for (j in db.locationsQueries.getAll().executeAsList()) {
                            LocationInfo.parseJsonString(j.json)?.let {
                                locationMap[j.id] = it
                            }
                        }
                    } catch (e: Exception) {
                        Logger.error(e.stackTraceToString())
                        throw e
                    }
                }
            } catch (e: Exception) {
                // Exceptions are reported and not rethrown, so the caller only sees a failure
                // through `error`.
                ErrorReporter.Log2.reportException(e)
            }
        }
    }
}
