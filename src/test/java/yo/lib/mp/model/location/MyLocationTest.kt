/*
 * Drives the location search's "My location" button through a Robolectric activity, with the
 * platform location manager shadowed and the location server replaced by a mock web server. setUp
 * points LocationServer at the mock before each test, and tearDown clears it, so every answer the
 * app gets is one that answerInfo queued, served in order. The test taps the button through
 * answerPermission, which plays the system's permission answer back into the activity. It then
 * waits for home to change and checks the window's model and header through assertShown.
 */
package yo.lib.mp.model.location

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.view.View
import mainwindow.ScreenTestSupport
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import text.AbstractTextField
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.LocationServer
import yo.location.ui.mp.search.view.LocationSearchView

/**
 * The "my location" button of the search: home follows the device, the window and its header show
 * it; without the permission it is asked for: denied, nothing changes; allowed, the tap goes on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.lib.mp.model.location.MyLocation"])
class MyLocationTest {
    private val server = MockWebServer()
    /**
     * The Robolectric shadow of the system location manager, through which the test turns location
     * on and feeds position fixes.
     */
    private val platform = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager::class.java))

    @Before
    fun setUp() {
        server.start()
        LocationServer.url = server.url("/location").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
        // Cleared after each test so the URL of a shut-down mock server never reaches the next
        // test.
        LocationServer.url = null
    }

    private fun placeDevice(latitude: Double, longitude: Double, time: Long) {
        // A network-provider fix; idling the main looper afterwards lets work posted there in
        // answer to the fix run before the test goes on.
        platform.simulateLocation(Location(android.location.LocationManager.NETWORK_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.time = time
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answerInfo(id: String, name: String) {
        // The coordinates in the answer are zero; the test reads back only the id and the name.
        server.enqueue(MockResponse().setBody("""{"server": {"id": "$id", "name": "$name", "latitude": "0", "longitude": "0"}}"""))
    }

    @Test
    fun homeAndHeaderFollowTheDevice() {
        platform.setLocationEnabled(true)
        placeDevice(48.8566, 2.3522, 1_000_000L)
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        val locationManager = fragment.win.model.location.locationManager
        val home = locationManager.resolveHomeId()
        fragment.openLocationSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val views = ArrayList<View>()
        fragment.requireView().findViewById<LocationSearchView>(R.id.search_view)
            .findViewsWithText(views, "My location", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        // single() fails the test if no view, or more than one, carries that content description.
        val button = views.single()

        // Denied: geolocation stays off, home keeps its first id, and no location request reaches
        // the server.
        answerPermission(activity, button, false)
        assertFalse(locationManager.isGeoLocationOn)
        assertEquals(home, locationManager.resolveHomeId())
        assertEquals(0, server.requestCount)

        // allowed, the tap goes on without a second one
        answerInfo("2988507", "Paris")
        answerPermission(activity, button, true)
        HostTestSupport.idleUntil { locationManager.resolveHomeId() == LocationId.normalizeId("2988507") }
        // The request carries the fix's coordinates as placed, 48.8566 and 2.3522.
        assertTrue(server.takeRequest().path!!.contains("/info?lat=48.8566&lon=2.3522"))
        assertShown(fragment, "2988507", "Paris")

        answerInfo("2996944", "Lyon")
        // A second fix 200 000 ms after the first; with no new tap, home moves to the Lyon answer.
        placeDevice(45.764, 4.8357, 1_200_000L)
        HostTestSupport.idleUntil { locationManager.resolveHomeId() == LocationId.normalizeId("2996944") }
        assertShown(fragment, "2996944", "Lyon")
    }

    /** A tap on the button asks for the permission; the user allows it or denies it. */
    private fun answerPermission(activity: Activity, button: View, allowed: Boolean) {
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Fails the test if the tap asked for no permission.
        val request = checkNotNull(shadowOf(activity).lastRequestedPermission)
        // Granting in the app's shadow only on allow keeps later permission checks in line with
        // the answer given.
        if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (allowed) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // the system's answer, as its permission dialog gives it
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result }))
        // Lets the activity's handling of the answer run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertShown(fragment: app.alarm.MainFragment, id: String, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocationId.normalizeId(id), fragment.win.model.location.mainInfo?.id)
        val header = checkNotNull(fragment.win.scene.screen.topBar.locationButton)
        // Waits, rather than asserting at once, until some text field under the header button
        // shows the name.
        HostTestSupport.idleUntil { header.children.filterIsInstance<AbstractTextField>().any { it.text == name } }
    }
}
