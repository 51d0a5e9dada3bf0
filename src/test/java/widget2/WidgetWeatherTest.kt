/*
 * Runs a placed mini widget end to end against a local mock server. The order of steps matters:
 * the host loads, the weather URL is pointed at the server, the network is marked validated so
 * that WorkManager runs the fetch, and only then is the widget created and confirmed in its
 * configuration activity. The test then runs the looper until the widget's views show the expected
 * temperature, and checks the icon and the update time.
 */
package widget2

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.YoServer
import yo.widget.WidgetTestSupport
import yo.widget.small.MiniWidgetConfigurationActivity
import yo.widget.small.MiniWidgetProvider

/**
 * A placed widget asks for its location's weather and shows its temperature, icon and update time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["widget2.WidgetModel"])
class WidgetWeatherTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun placedWidgetShowsItsLocationsTemperature() {
        // Every request gets the same JSON body, whatever its path or query.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                """{"weather": {"temperature": {"value": "-3"}, "sky": {"clouds": {"value": "clear"}}}}""")
        }
        HostTestSupport.loadHost()
        // This must be set before validateNetwork, which only fills in the URL while it is null.
        YoServer.weatherUrl = server.url("/weather").toString()
        HostTestSupport.validateNetwork()
        val manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
        val id = manager.createWidget(MiniWidgetProvider::class.java, R.layout.w1_widget)
        // The configuration has to be confirmed with OK before the provider updates the widget.
        val activity = WidgetTestSupport.configure(MiniWidgetConfigurationActivity::class.java, id)
        activity.findViewById<View>(R.id.ok).performClick()
        // Runs the work posted by the click before the polling starts.
        shadowOf(Looper.getMainLooper()).idle()

        // -3 °C in the US units the app starts with
        HostTestSupport.idleUntil { manager.getViewFor(id).findViewById<TextView>(R.id.temperature).text.toString() == "27°" }
        // Read again after the temperature matched, to check the other views of the same update.
        val view = manager.getViewFor(id)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.weather_icon).visibility)
        assertTrue(view.findViewById<TextView>(R.id.update_time).text.isNotEmpty())
    }
}
