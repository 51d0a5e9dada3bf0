package yo.tv

import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.server.LocationServer

/**
 * A TV search result that the app knows already is handed back at once, with its name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.tv.TvKnownLocation"])
class TvKnownLocationTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        LocationServer.url = server.url("/location").toString()
        HostTestSupport.loadHost()
    }

    @After
    fun tearDown() {
        server.shutdown()
        LocationServer.url = null
    }

    @Test
    fun knownLocationIsHandedBackWithItsName() {
        val id = LocationId.normalizeId("2988507")
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server": {"id": "$id", "name": "Paris", "latitude": "48.85", "longitude": "2.35"}}""")))
        val (controller, search) = TvLocationLoadTest.searchParis(server)
        val activity = controller.get()
        TvLocationLoadTest.clickRow(search, "Paris, France")

        HostTestSupport.idleUntil { activity.isFinishing }
        val result = checkNotNull(shadowOf(activity).resultIntent)
        assertEquals(id, result.getStringExtra("extraLocationId"))
        assertEquals("Paris", result.getStringExtra("extraName"))
        assertEquals(1, server.requestCount)
    }
}
