/*
 * Hosts LocationSearchFragment in a bare AppCompatActivity and answers its requests from a
 * MockWebServer placed at LocationServer.url. search types a query and waits until both canned
 * results are shown. clickRow lays out the list and clicks a row, and readLocationArgs decodes the
 * activity's result. Search history is emptied in setUp so each test starts with no recent
 * entries; the second test then relies on a pick being written there.
 */
package yo.location.ui.mp.search

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.dialog.LocationListItem
import app.util.AppContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.server.LocationServer
import yo.location.ui.mp.search.view.LocationSearchView

/**
 * The location search screen in an activity of the test: a query is answered by the location
 * server and the location picked comes back as the activity's result.
 */
@RunWith(RobolectricTestRunner::class)
class LocationSearchFragmentTest {
    /**
     * A plain host: the fragment is added to android.R.id.content, so no layout resource is
     * needed.
     */
    class HostActivity : AppCompatActivity()

    private val server = MockWebServer()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        /**
         * LocationServer.url is a shared setting, so tearDown sets it back to null after the
         * server stops.
         */
        LocationServer.url = server.url("/location").toString()
        SearchHistory.write(emptyList())
    }

    @After
    fun tearDown() {
        server.shutdown()
        LocationServer.url = null
    }

    /**
     * Pumps the main looper up to 500 times with 5 ms sleeps, then asserts, so a timeout fails the
     * test with "condition not met" instead of passing silently.
     */
    private fun waitFor(condition: () -> Boolean) {
        var n = 0
        while (!condition() && n++ < 500) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue("condition not met", condition())
    }

    private fun open(fragment: LocationSearchFragment): Activity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // commitNow creates the fragment's view before returning, so the search view can be found
        // right away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun search(fragment: LocationSearchFragment, query: String): LocationSearchView {
        // Each call queues exactly one response with two results, so each search() consumes one
        // server answer.
        server.enqueue(MockResponse().setBody(
            """[{"geoname_id": "524901", "value": "Moscow, Russia", "name": "Moscow"},
                {"geoname_id": "5202009", "value": "Moscow, Idaho", "name": "Moscow"}]"""
        ))
        val searchView = fragment.requireView().findViewById<LocationSearchView>(R.id.search_view)
        searchView.editText.setText(query)
        // Setting the text alone starts the search; the wait ends when both results are shown.
        waitFor { searchView.itemCount == 2 }
        return searchView
    }

    private fun clickRow(searchView: LocationSearchView, index: Int) {
        val list = searchView.list
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // Measure and layout come first, because RecyclerView has no view holders before a layout
        // pass.
        checkNotNull(list.findViewHolderForAdapterPosition(index)).itemView.performClick()
    }

    @Test
    fun pickerHandsBackTheLocationFoundWithoutSelectingIt() {
        // Recorded so the test can show that a picker leaves the selected location unchanged.
        val selectedBefore = YoModel.locationManager.selectedId
        val fragment = LocationSearchFragment.newPickerInstance()
        val activity = open(fragment)
        val searchView = search(fragment, "Mosc")
        // takeRequest returns the search request, whose path carries the typed query.
        assertTrue(server.takeRequest().path!!.contains("/search?query=Mosc"))
        assertEquals(LocationSearchPresenter.LocationSearchState.STATE_RESULTS, fragment.presenter.searchState.value)

        clickRow(searchView, 0)
        assertTrue(activity.isFinishing)
        val args = LocationSearchFragment.readLocationArgs(checkNotNull(shadowOf(activity).resultIntent.extras))
        assertEquals("524901", args.locationId)
        // A picker hands back the id with locationChanged false, whereas the normal search in the
        // next test reports true.
        assertEquals(false, args.locationChanged)
        assertEquals(selectedBefore, YoModel.locationManager.selectedId)
    }

    @Test
    fun pickedLocationIsHandedBackAndKeptInTheListWhereSwipeCanBeUndone() {
        val fragment = LocationSearchFragment.newInstance(false, false)
        val activity = open(fragment)
        // Row 1 picks the second canned result, so the id handed back is its geoname_id.
        clickRow(search(fragment, "Moscow"), 1)
        // the host selects it once its info is known
        val args = LocationSearchFragment.readLocationArgs(checkNotNull(shadowOf(activity).resultIntent.extras))
        assertEquals("5202009", args.locationId)
        assertEquals(true, args.locationChanged)

        // the next search starts from the user's list
        val again = LocationSearchFragment.newInstance(false, false)
        open(again)
        val presenter = again.presenter
        assertEquals(LocationSearchPresenter.LocationSearchState.STATE_RECENT, presenter.searchState.value)
        assertEquals(listOf("5202009"), presenter.searchItems.value.map { it.id })

        var deleted: LocationListItem? = null
        presenter.onItemDelete = { _, item -> deleted = item }
        // deleteItem removes the item from both the history and the shown list, and passes it to
        // onItemDelete. undoDelete needs that item to put it back at the same index.
        presenter.deleteItem(0)
        assertEquals("5202009", deleted?.id)
        assertTrue(SearchHistory.read().isEmpty())
        assertTrue(presenter.searchItems.value.isEmpty())
        presenter.undoDelete(0, checkNotNull(deleted))
        assertEquals(listOf("5202009"), SearchHistory.read().map { it.id })
        assertEquals(listOf("5202009"), presenter.searchItems.value.map { it.id })
    }

    @Test
    fun serverErrorShowsTheErrorState() {
        // Only a 503 is queued; search() isn't used here because it would queue results and wait
        // for two rows.
        server.enqueue(MockResponse().setResponseCode(503))
        val fragment = LocationSearchFragment.newPickerInstance()
        open(fragment)
        fragment.requireView().findViewById<LocationSearchView>(R.id.search_view).editText.setText("Paris")
        waitFor { fragment.presenter.searchState.value == LocationSearchPresenter.LocationSearchState.STATE_ERROR }
        assertNotEquals(null, fragment.presenter.errorText.value)
    }
}
