/*
 * Points the location server at a MockWebServer, types into the main screen's search, clicks the
 * first result and checks that the window moves to it. Answers are queued one at a time: the
 * search answer before typing, and the info answer only after 3 s of looper time, so the exit ad's
 * preload at 2 s has run first. Back then returns to home.
 */
package app.alarm

import android.os.Looper
import android.view.View
import java.time.Duration
import mainwindow.ScreenTestSupport
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.server.LocationServer
import yo.location.ui.mp.search.view.LocationSearchView

/**
 * A location picked in the main screen's search becomes the window's location, its info loaded
 * from the location server; back returns to the location shown before. Picked at once after the
 * start, with its info answered only after the exit ad's preload (2 s after the start) has run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["searchresult.LocationSearchResult"])
class LocationSearchResultTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        LocationServer.url = server.url("/location").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Resetting the URL keeps later tests from reaching the stopped server.
        LocationServer.url = null
    }

    @Test
    fun pickedResultBecomesTheWindowsLocation() {
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        fragment.openLocationSearch()
        shadowOf(Looper.getMainLooper()).idle()

        // Queued before typing, so the search request gets this one result.
        server.enqueue(MockResponse().setBody("""[{"geoname_id": "5202009", "value": "Moscow, Idaho", "name": "Moscow"}]"""))
        val searchView = fragment.requireView().findViewById<LocationSearchView>(R.id.search_view)
        searchView.editText.setText("Moscow")
        // the clock stands still until the pick
        val end = System.currentTimeMillis() + 20_000
        // The search answer comes over a real socket, so the looper is idled with short real
        // sleeps for up to 20 s until the list shows one item.
        while (searchView.itemCount != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val list = searchView.list
        // The list is measured and laid out by hand at 1080x2000 so a view holder exists for
        // position 0 to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        checkNotNull(list.findViewHolderForAdapterPosition(0)).itemView.performClick()
        // the server holds the info request until its answer is queued
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue((YoModel.ad.nativeSplashOwner as NativeSplashAdOwner).isLoaded)
        server.enqueue(MockResponse().setBody(
            """{"server": {"id": "5202009", "name": "Moscow", "latitude": "46.73", "longitude": "-117.0"}}"""))

        // Ids are compared in their normalized form.
        val id = LocationId.normalizeId("5202009")
        // The location counts as loaded once its info is in the collection.
        HostTestSupport.idleUntil { LocationInfoCollection.getOrNull(id) != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(id, fragment.win.model.location.id)
        assertEquals(id, fragment.win.model.location.mainInfo?.id)

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Back returns the selection to home.
        assertEquals(LocationId.HOME, fragment.win.model.location.locationManager.selectedId)
    }
}
