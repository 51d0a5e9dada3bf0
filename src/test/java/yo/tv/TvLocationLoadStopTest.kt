/*
 * Reuses TvLocationLoadTest's host activity and row click helper. The search gets one canned
 * result. The info request is then queued with NO_RESPONSE so the loader stays up. Once
 * LocationInfoLoadFragment is resumed, the activity is paused, stopped and saves its state. After
 * the looper runs, neither the loader nor its LoadingFragment may remain among the activity's
 * fragments.
 */
package yo.tv

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ui.LocationInfoLoadFragment
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.LocationServer

/**
 * Leaving the TV search while a picked location's info is still loading (the activity stops and
 * saves its state) closes the loading screen without a crash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.tv.TvLocationLoadStop"])
class TvLocationLoadStopTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        LocationServer.url = server.url("/location").toString()
        // The host is loaded in setUp, before any activity is built.
        HostTestSupport.loadHost()
    }

    @After
    fun tearDown() {
        server.shutdown()
        LocationServer.url = null
    }

    @Test
    fun stoppingWhileTheInfoLoadsClosesTheLoader() {
        // The extras carry the mock server's location URL and the language to the TV activity.
        val controller = Robolectric.buildActivity(TvLocationLoadTest.HostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TvLocationLoadTest.HostActivity::class.java)
                .putExtra("extraLocationServerUrl", server.url("/location").toString())
                .putExtra("extraLanguage", "en")).setup()
        val activity = controller.get()
        val search = TvSearchFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.search_fragment, search).commitNow()
        server.enqueue(MockResponse().setBody("""[{"geoname_id": "2988507", "value": "Paris, France", "name": "Paris"}]"""))
        search.onQueryTextSubmit("Paris")
        HostTestSupport.idleUntil { search.resultsAdapter.size() == 1 }
        // Consumes the search request, so the next takeRequest returns the info request.
        server.takeRequest()

        // the info request gets no answer
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        TvLocationLoadTest.clickRow(search, "Paris, France")
        HostTestSupport.idleUntil {
            activity.supportFragmentManager.fragments.any { it is LocationInfoLoadFragment && it.isResumed }
        }
        // Blocks until the info request has reached the server, so the load is in flight when the
        // activity stops.
        server.takeRequest()

        // Stop and saveInstanceState come while the load hangs; afterwards no loading fragment may
        // be left.
        controller.pause().stop().saveInstanceState(Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        val shown = activity.supportFragmentManager.fragments
        // The fragment list is the failure message, so a failure shows which fragments stayed.
        assertFalse(shown.toString(), shown.any { it is LocationInfoLoadFragment || it is LocationInfoLoadFragment.LoadingFragment })
    }
}
