/*
 * Hosts TvSearchFragment in a bare Leanback activity and serves the location server from a
 * MockWebServer via LocationServerRule. The companion's searchParis and clickRow are shared with
 * the other TV tests. In the test, the first info request fails with 500 and the loader shows
 * "Network error" with a retry button. The retry gets Paris, and the activity finishes with
 * RESULT_OK and the location's id and name.
 */
package yo.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Row
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import ui.LocationInfoLoadFragment
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.server.LocationServer

/**
 * A TV search result that the app does not know yet: its info is loaded from the location server
 * behind a loading screen (a failed load offers a retry), and then the location is handed back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["ui.LocationInfoLoadFragment"])
class TvLocationLoadTest {
    /**
     * The theme is set before super.onCreate so the Leanback fragment inflates with it. The
     * container takes R.id.search_fragment, where searchParis adds the search.
     */
    class HostActivity : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_Leanback)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.search_fragment })
        }
    }

    @get:Rule
    val locationServer = LocationServerRule()
    private val server get() = locationServer.server

    @Test
    fun unknownLocationIsLoadedAfterARetryAndHandedBack() {
        val (controller, search) = searchParis(server)
        val activity = controller.get()
        HostTestSupport.idleUntil {
            search.resultsAdapter.size() == 1 && (search.resultsAdapter.get(0) as Row).headerItem.name == "Paris, France"
        }
        // Consumes the search request, so the takeRequest at 754 returns the info request.
        server.takeRequest()

        // the first info request fails, the retry gets the location
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody(
            """{"server": {"id": "2988507", "name": "Paris", "latitude": "48.85", "longitude": "2.35"}}"""
        ))
        clickRow(search, "Paris, France")

        var loader: LocationInfoLoadFragment? = null
        // A non-null buttonClickListener marks the loader as showing its error with a retry
        // button.
        HostTestSupport.idleUntil {
            loader = activity.supportFragmentManager.fragments.filterIsInstance<LocationInfoLoadFragment>().firstOrNull()
            loader?.buttonClickListener != null
        }
        assertEquals("Network error", loader!!.message)
        val infoPath = checkNotNull(server.takeRequest().path)
        assertTrue(infoPath, infoPath.startsWith("/location"))
        loader!!.buttonClickListener.onClick(null)

        HostTestSupport.idleUntil { activity.isFinishing }
        val id = LocationId.normalizeId("2988507")
        val result = checkNotNull(shadowOf(activity).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, result.getStringExtra("extraLocationId"))
        assertEquals("Paris", result.getStringExtra("extraName"))
        assertEquals(id, loader!!.location.id)
        // Three requests: the search, the failed info load and the retry.
        assertEquals(3, server.requestCount)
    }

    /** The location server of a test: a mock server that LocationServer points at, with the host loaded. */
    class LocationServerRule : ExternalResource() {
        /**
         * Each test gets its own server. before points the global LocationServer.url at it and
         * loads the host. after shuts the server down and clears the url.
         */
        val server = MockWebServer()

        override fun before() {
            server.start()
            LocationServer.url = server.url("/location").toString()
            HostTestSupport.loadHost()
        }

        override fun after() {
            server.shutdown()
            LocationServer.url = null
        }
    }

    companion object {
        /** Opens the search screen on [server] and searches "Paris", which the server finds once. */
        fun searchParis(server: MockWebServer): Pair<ActivityController<HostActivity>, TvSearchFragment> {
            // setup() creates, starts and resumes the activity. The extras pass the server URL and
            // the language.
            val controller = Robolectric.buildActivity(HostActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
                    .putExtra("extraLocationServerUrl", server.url("/location").toString())
                    .putExtra("extraLanguage", "en")).setup()
            val search = TvSearchFragment()
            controller.get().supportFragmentManager.beginTransaction().add(R.id.search_fragment, search).commitNow()
            // The response is queued before the query is sent, so the search request receives this
            // single Paris result.
            server.enqueue(MockResponse().setBody("""[{"geoname_id": "2988507", "value": "Paris, France", "name": "Paris"}]"""))
            search.onQueryTextSubmit("Paris")
            return controller to search
        }

        /** Clicks the result row whose label shows [text], once the results list has laid it out. */
        fun clickRow(search: TvSearchFragment, text: String) {
            val list = checkNotNull(search.rowsSupportFragment.verticalGridView)
            var label: View? = null
            HostTestSupport.idleUntil {
                // Each pass measures and lays out the grid at 1920×1080 so its rows are bound to
                // views; a RecyclerView creates children only on layout.
                list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1920, 1080)
                label = findLabel(list, text)
                label != null
            }
            (checkNotNull(label).parent as View).performClick()
        }

        /**
         * Depth-first over the view tree; the first matching label wins.
         */
        private fun findLabel(view: View, text: String): View? {
            if (view is LocationSearchResultTextView && view.text.toString() == text) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) findLabel(view.getChildAt(i), text)?.let { return it }
            }
            return null
        }
    }
}
