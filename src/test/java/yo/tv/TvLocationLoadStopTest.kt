/*
 * Reuses the shared search helpers, leaves the info request unanswered and waits for the loading
 * fragment to resume. It then pauses, stops and saves the activity's state. Afterwards no loading
 * fragment of either kind may remain.
 */
package yo.tv

import android.os.Bundle
import android.os.Looper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ui.LocationInfoLoadFragment
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * Leaving the TV search while a picked location's info is still loading (the activity stops and
 * saves its state) closes the loading screen without a crash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.tv.TvLocationLoadStop"])
class TvLocationLoadStopTest {
    @get:Rule
    val locationServer = TvLocationLoadTest.LocationServerRule()
    private val server get() = locationServer.server

    @Test
    fun stoppingWhileTheInfoLoadsClosesTheLoader() {
        val (controller, search) = TvLocationLoadTest.searchParis(server)
        val activity = controller.get()
        HostTestSupport.idleUntil { search.resultsAdapter.size() == 1 }
        // Consumes the search request, so the takeRequest below returns the info request.
        server.takeRequest()

        // the info request gets no answer
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        TvLocationLoadTest.clickRow(search, "Paris, France")
        // Waiting for a resumed loader makes the stop land while the load is in flight.
        HostTestSupport.idleUntil {
            activity.supportFragmentManager.fragments.any { it is LocationInfoLoadFragment && it.isResumed }
        }
        // Confirms the info request reached the server before the activity is stopped.
        server.takeRequest()

        controller.pause().stop().saveInstanceState(Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        val shown = activity.supportFragmentManager.fragments
        // On failure the message lists the fragments still present.
        assertFalse(shown.toString(), shown.any { it is LocationInfoLoadFragment || it is LocationInfoLoadFragment.LoadingFragment })
    }
}
