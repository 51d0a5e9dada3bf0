/*
 * Starts the real main activity against a mock weather server, then waits through
 * HostTestSupport.idleUntil for the window's moment model to hold the current weather and then the
 * forecast. A dispatcher answers each request by its query, so the order in which current and
 * forecast are asked does not matter. The test then moves the moment's time into the forecast
 * interval and checks that the weather now comes from the forecast.
 */
package yo.lib.mp.model.location.moment

import app.alarm.MainFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import time.TimeUtil
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.YoServer

/**
 * The main window asks for its location's weather; WorkManager downloads it, and the window's
 * moment holds it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.lib.mp.model.location.moment.MomentModel"])
class MomentWeatherTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun mainWindowGetsTheDownloadedWeather() {
        // The next whole hour from now: at 10:17 this floors to 10:00 and adds an hour, giving
        // 11:00.
        val hour = TimeUtil.now() / TimeUtil.HOUR * TimeUtil.HOUR + TimeUtil.HOUR
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = if (request.requestUrl?.queryParameter("request") == "current") {
                    """{"providerId": "metar", "weather": {"temperature": {"value": "12.5"}, "sky": {"clouds": {"value": "overcast"}}}}"""
                } else {
                    // the forecast for the next hour from now
                    """{"weather": {"intervals": {"interval": [{"start": "${TimeUtil.formatDate(hour)}",
                        "end": "${TimeUtil.formatDate(hour + TimeUtil.HOUR)}", "temperature": {"value": "3"}}]}}}"""
                }
                return MockResponse().setBody(body)
            }
        }
        HostTestSupport.loadHost()
        YoServer.weatherUrl = server.url("/weather").toString()
        HostTestSupport.validateNetwork()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        val model = fragment.win.model.momentModel
        // Waits until the current-weather answer has reached the weather controller.
        HostTestSupport.idleUntil { model.weatherController.providerWeather != null }

        val weather = model.weather
        assertEquals(12.5f, weather.temperature.value, 0f)
        assertEquals("overcast", weather.sky.clouds.value)
        assertEquals("metar", weather.providerId)
        assertTrue(weather.updateTime.value > 0L)

        // a later moment takes the forecast interval it falls in
        HostTestSupport.idleUntil { model.location.weather.forecast.json != null }
        // Half an hour into the single interval, which runs from hour to hour plus one hour.
        model.moment.gmt = hour + 30 * 60000L
        // After this notice the model picks its weather again for the new time.
        model.moment.dispatchChanged()
        assertEquals(3f, weather.temperature.value, 0f)
        // The interval gives no sky, so the clouds are no longer provided once the forecast
        // applies.
        assertFalse(weather.sky.clouds.isProvided())
    }
}
