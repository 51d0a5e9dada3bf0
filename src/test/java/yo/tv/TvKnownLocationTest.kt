/*
 * Stores Paris in LocationInfoCollection before searching, then reuses the search and click
 * helpers of TvLocationLoadTest. The activity is expected to finish with the stored id and name,
 * and the server sees only the search request.
 */
package yo.tv

import org.junit.Assert.assertEquals
import org.junit.Rule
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

/**
 * A TV search result that the app knows already is handed back at once, with its name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.tv.TvKnownLocation"])
class TvKnownLocationTest {
    @get:Rule
    val locationServer = TvLocationLoadTest.LocationServerRule()
    private val server get() = locationServer.server

    @Test
    fun knownLocationIsHandedBackWithItsName() {
        // normalizeId gives the stored entry the same id form that the result extra carries.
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
        // One request, the search: the info came from the collection, not the server.
        assertEquals(1, server.requestCount)
    }
}
