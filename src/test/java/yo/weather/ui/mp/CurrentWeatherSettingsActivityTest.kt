/*
 * Opens CurrentWeatherSettingsActivity for location 524901 with LocationServer pointed at a
 * MockWebServer. It inspects the ProviderItemAdapter behind the RecyclerView as a list of ListItem
 * values: providers, StationItem entries from the server's station list, or a RetryItem after a
 * failed request. Clicks go through real row views from rowOf, which scrolls to the item and lays
 * the list out on a tall fixed area so its view holder exists. The first test follows a provider
 * click into WeatherManager and a station click through the confirmation dialog into
 * StationOptions. The second checks that the retry button repeats the request.
 */
package yo.weather.ui.mp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import settings.ListItem
import settings.RetryItem
import settings.StationItem
import settings.StationOptions
import settings.WeatherSettingsViewModel
import ui.ProviderItemAdapter
import yo.app.R
import yo.lib.mp.model.server.LocationServer
import yo.lib.mp.model.weather.WeatherManager

/**
 * The current weather settings screen: the provider picked is stored; a station needs METAR and
 * asks first; a failed station list offers a retry.
 */
@RunWith(RobolectricTestRunner::class)
class CurrentWeatherSettingsActivityTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        // LocationServer.url is global, so tearDown sets it back to null for other tests.
        LocationServer.url = server.url("/location").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
        LocationServer.url = null
    }

    private fun open(): CurrentWeatherSettingsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CurrentWeatherSettingsActivity::class.java)
        intent.putExtra(WeatherSettingsViewModel.ARG_LOCATION_ID, "524901")
        return Robolectric.buildActivity(CurrentWeatherSettingsActivity::class.java, intent).setup().get()
    }

    private fun items(activity: CurrentWeatherSettingsActivity): List<ListItem> =
        (activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as ProviderItemAdapter).getItems()

    /**
     * Polls up to 500 rounds of main-looper idling and 5 ms sleeps, then asserts a final time so a
     * timeout fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        var n = 0
        while (!condition() && n++ < 500) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue("condition not met", condition())
    }

    /**
     * The 20000 px height lets rows far down the list be bound. For an item not in the list
     * indexOf gives -1, no view holder is found, and checkNotNull fails.
     */
    private fun rowOf(activity: CurrentWeatherSettingsActivity, item: ListItem): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val position = items(activity).indexOf(item)
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return checkNotNull(list.findViewHolderForAdapterPosition(position)).itemView
    }

    @Test
    fun providerChoiceIsStoredAndStationAsksToSwitchToMetar() {
        // Two stations in server order: Vnukovo at distance 28, then Sheremetyevo at 19.5.
        server.enqueue(MockResponse().setBody(
            """[{"id": "UUWW", "name": "Vnukovo", "distance": 28}, {"id": "UUEE", "name": "Sheremetyevo", "distance": 19.5}]"""
        ))
        val activity = open()
        waitFor { items(activity).any { it is StationItem } }
        assertTrue(server.takeRequest().path!!.endsWith("/stations?location_id=524901"))
        assertEquals("Current weather", activity.title.toString())
        // nearest first
        val stations = items(activity).filterIsInstance<StationItem>()
        // Sorted by distance, UUEE at 19.5 comes before UUWW at 28, the reverse of the server's
        // order.
        assertEquals(listOf("UUEE", "UUWW"), stations.map { it.id })

        val yrno = items(activity).first { it.id == "yrno" }
        rowOf(activity, yrno).performClick()
        // A provider row click stores the choice straight away, with no dialog.
        assertEquals("yrno", WeatherManager.getProviderId("current"))

        rowOf(activity, stations[0]).performClick()
        // A station click does not switch at once; it shows an AlertDialog, and only its positive
        // button makes the switch.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the dialog's click handling run before the stored values are read.
        ShadowLooper.idleMainLooper()
        assertEquals("metar", WeatherManager.resolveProviderId("current"))
        // The chosen station is stored per location, under 524901.
        assertEquals("UUEE", StationOptions.getStationId("524901"))
    }

    @Test
    fun failedStationListOffersRetry() {
        // A 500 reply first makes the list show a RetryItem and no stations; the second reply is
        // served on retry.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""[{"id": "UUEE", "name": "Sheremetyevo"}]"""))
        val activity = open()
        waitFor { items(activity).any { it is RetryItem } }
        assertTrue(items(activity).none { it is StationItem })

        val retry = items(activity).first { it is RetryItem }
        // The click goes to the retry_button inside the row, not to the row itself.
        rowOf(activity, retry).findViewById<View>(R.id.retry_button).performClick()
        waitFor { items(activity).any { it is StationItem } }
        // Exactly two requests: the failed one and the retry.
        assertEquals(2, server.requestCount)
    }
}
