/*
 * Robolectric tests of LocationManager and location lookups: selection, home and recents merged
 * into one delta per apply, geo location taking over home, district-to-city resolution,
 * persistence through the options database, dropping a stale geo answer, and search suggestions.
 * LocationServer is pointed at a MockWebServer for the tests that reach the network.
 * runUntilFinished drives tasks that run off the main thread by idling the main looper until they
 * stop.
 */
package yo.lib.mp.model.location

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import geo.GeoLocation
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.task.Task
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.server.LocationServer

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        server.start()
        LocationServer.url = server.url("/location").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
        LocationServer.url = null
    }

    /**
     * Builds info from JSON with a fixed path and coordinates; the landscape is l_ plus the name,
     * and city_id is added only when given, so info("gn:501", "District", cityId = "500") sets
     * city_id 500.
     */
    private fun info(id: String, name: String, cityId: String? = null): LocationInfo {
        val city = if (cityId != null) ""","city_id": "$cityId"""" else ""
        return checkNotNull(LocationInfo.parseJsonString(
            """{"landscape": "l_$name", "server": {"id": "$id", "name": "$name", "path": "1/2/3", "latitude": "10.5", "longitude": "20.25"$city}}"""
        ))
    }

    /**
     * Polls at most 500 times at 5 ms intervals, idling the main looper each time, and fails if
     * the task is still running.
     */
    private fun runUntilFinished(task: Task) {
        var n = 0
        while (task.isRunning && n++ < 500) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertFalse("task still running", task.isRunning)
    }

    @Test
    fun selectionHomeRecentsAndOneDeltaAnApply() {
        val manager = LocationManager()
        val deltas = ArrayList<LocationManagerDelta>()
        // Each change event carries a LocationManagerDelta that marks which parts changed.
        manager.onChange.add { deltas.add((it as DeltaEvent).delta as LocationManagerDelta) }

        manager.fixedHomeId = "100"
        // #home selects the home, here the fixed id 100.
        manager.selectLocation("#home", true)
        manager.selectLocation("200", true)
        manager.selectLocation("300", true)
        manager.selectLocation("200", true)
        // Changes accumulate until apply, which dispatches them once; the second apply has nothing
        // to send.
        manager.apply()
        manager.apply()
        assertEquals(1, deltas.size)
        assertTrue(deltas[0].home && deltas[0].selection && deltas[0].recents)
        // Home never goes to the recents; a reselected id moves to the front.
        assertEquals(listOf("gn:200", "gn:300"), manager.recents)
        // Ids given without a prefix come back with gn:, so 200 becomes gn:200.
        assertEquals("gn:200", manager.selectedId)
        assertEquals("gn:100", manager.resolveId("#home"))

        // Geo location replaces the fixed home only while it is on and its info is known.
        manager.isGeoLocationOn = true
        assertEquals("gn:100", manager.resolveHomeId())
        // Known info for the device position makes its id the home and dispatches a delta marked
        // both home and lastGeoLocation.
        manager.geoLocationMonitor.locationInfoKnown(10.5f, 20.25f, 0.0, 50f, info("gn:400", "Geo"))
        assertEquals("gn:400", manager.resolveHomeId())
        assertTrue(deltas.last().home && deltas.last().lastGeoLocation)
        manager.isGeoLocationOn = false
        assertEquals("gn:100", manager.resolveHomeId())

        // A district resolves to its city.
        LocationInfoCollection.put(info("gn:500", "City"))
        LocationInfoCollection.put(info("gn:501", "District", cityId = "500"))
        // 501 has city_id 500, so it resolves to gn:500, and an id that is already the city
        // resolves to itself.
        assertEquals("gn:500", manager.resolveCityId("501"))
        assertEquals("gn:500", manager.resolveCityId("gn:500"))
    }

    @Test
    fun loadTaskReadsWhatTheManagerWrote() {
        MpOptionsDatabaseAccess.db.transaction {
            // An empty object stored under the location key is what the first load reads.
            MpOptionsDatabaseAccess.db.locationQueries.put("location", "{}")
        }
        val first = LocationManager()
        // The load task is cleared to null once it has finished.
        runUntilFinished(checkNotNull(first.loadTask).also { it.start() })
        assertNull(first.loadTask)
        // Nothing stored: a first launch, and Oxford is there.
        assertTrue(first.repository.isFirstLaunch)
        assertEquals("Oxford", LocationInfoCollection.get("gn:2640729").formatTitle())

        first.start()
        LocationInfoCollection.put(info("gn:600", "Stored"))
        first.fixedHomeId = "600"
        first.selectLocation("700", true)
        var write: Task? = null
        // After start, apply launches the repository's write transaction, which is caught here
        // through its start signal so the test can wait for it.
        first.repository.writeTransactionTask.onStartSignal.add { write = it.task }
        first.apply()
        runUntilFinished(checkNotNull(write))
        assertTrue(write!!.isSuccess)

        val second = LocationManager()
        val load = checkNotNull(second.loadTask)
        val deltas = ArrayList<Any?>()
        // The listener is added before the load, so the load's single delta, marked all, is seen.
        second.onChange.add { deltas.add((it as DeltaEvent).delta) }
        load.start()
        runUntilFinished(load)
        assertTrue(load.isSuccess)
        assertFalse(second.repository.isFirstLaunch)
        assertEquals("gn:600", second.resolveHomeId())
        assertEquals(listOf("gn:700"), second.recents)
        // The landscape stored with location 600 comes back for the bare id 600.
        assertEquals("l_Stored", LocationInfoCollection.get("600").landscapeId)
        assertTrue((deltas.single() as LocationManagerDelta).all)

        // A stored district whose city is known nowhere is left out; the rest still loads.
        MpOptionsDatabaseAccess.db.transaction {
            // 801 points to city 800, which is stored nowhere.
            MpOptionsDatabaseAccess.db.locationsQueries.put("gn:801", info("gn:801", "Lost", cityId = "800").toJsonString())
            MpOptionsDatabaseAccess.db.locationsQueries.put("gn:802", info("gn:802", "Kept").toJsonString())
        }
        runUntilFinished(checkNotNull(LocationManager().loadTask).also { it.start() })
        // The collection must have finished loading before the rows are checked.
        assertFalse("still loading", LocationInfoCollection.loading)
        assertNull(LocationInfoCollection.getOrNull("gn:801"))
        assertEquals("Kept", LocationInfoCollection.get("gn:802").formatTitle())
    }

    @Test
    fun aNewGeoLocationDropsTheAnswerStillOnItsWayForTheOldOne() {
        val manager = YoModel.locationManager
        val known = ArrayList<String?>()
        // Records the geo location id at every lastGeoLocation delta, so an applied stale answer
        // would show up as an extra gn:901.
        manager.onChange.add { if (((it as DeltaEvent).delta as LocationManagerDelta).lastGeoLocation) known.add(manager.geoLocationId) }
        server.enqueue(MockResponse().setBody("""{"server": {"id": "901", "name": "Old", "latitude": "1", "longitude": "2"}}"""))
        server.enqueue(MockResponse().setBody("""{"server": {"id": "902", "name": "New", "latitude": "3", "longitude": "4"}}"""))
        val downloader = SimpleGeoLocationInfoDownloader()
        ShadowLooper.idleMainLooper()
        downloader.download(GeoLocation().apply { latitude = 1.0; longitude = 2.0 }, false)
        // The first answer has come and waits on the main thread when the device moves on.
        var n = 0
        // Waits until the first response has been posted to the main looper, which is not idled
        // here, so the answer stays queued.
        while (shadowOf(Looper.getMainLooper()).isIdle && n++ < 4000) Thread.sleep(5)
        // A second download for new coordinates starts while the first answer is still queued.
        downloader.download(GeoLocation().apply { latitude = 3.0; longitude = 4.0 }, false)
        n = 0
        // Idles until nothing is pending; the queued old answer is dropped, so only gn:902 is
        // recorded.
        while (downloader.isPending() && n++ < 4000) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertEquals(listOf("gn:902"), known)
        // Latitude 3 comes from the second response.
        assertEquals(3.0, manager.geoLocationInfo.latitude, 1e-4)
    }

    @Test
    fun suggestionsFromTheLocationServer() {
        server.enqueue(MockResponse().setBody(
            """[{"geoname_id": "1", "value": "Oxford, UK", "name": "Oxford", "feature_code": "PPLA2"},
               {"value": "no id"}, {"geoname_id": "2"}]"""
        ))
        server.enqueue(MockResponse().setBody("""{"error": "x"}"""))
        server.enqueue(MockResponse().setResponseCode(500))

        val task = LocationSuggestionTask("oxf")
        task.start()
        runUntilFinished(task)
        val request = server.takeRequest()
        // The search goes to the search path under the server URL, with the typed text as the
        // query parameter.
        assertEquals("/location/search", request.requestUrl!!.encodedPath)
        assertEquals("oxf", request.requestUrl!!.queryParameter("query"))
        val suggestions = checkNotNull(task.suggestions)
        // An entry without an id is skipped; a missing value or name reads "?".
        assertEquals(listOf("1", "2"), suggestions.map { it.id })
        assertEquals("PPLA2", suggestions[0].featureCode)
        assertEquals("?", suggestions[1].name)

        // A response that is not an array, or a failed request, leaves no suggestions.
        val notArray = LocationSuggestionTask("oxf").also { it.start() }
        runUntilFinished(notArray)
        // A response that is not an array still counts as success, only without suggestions, while
        // a 500 sets error.
        assertTrue(notArray.isSuccess)
        assertNull(notArray.suggestions)
        val failed = LocationSuggestionTask("oxf").also { it.start() }
        runUntilFinished(failed)
        assertNotNull(failed.error)
        assertNull(failed.suggestions)
    }
}
