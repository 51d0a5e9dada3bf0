/*
 * Serves weather from a MockWebServer to the started main screen. It then checks the landscape
 * sky's OvercastLayer, its sprite sheet, its FillRect bar and the cloud sprites. Current weather
 * is overcast, while the forecast holds one fair interval covering the next full hour, so moving
 * the moment into that hour switches the sky back.
 */
package cloud

import mainwindow.ScreenTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.FillRect
import time.TimeUtil
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.YoServer

/**
 * Overcast weather served for the window's moment shows the overcast layer of the landscape's sky, with
 * the bar that carries it down behind the land, and hides the cloud sprites; the clouds of a fair
 * sky (the next hour's forecast) hide it again and show the sprites.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["cloud.OvercastLayer"])
class OvercastWeatherTest {
    /**
     * Each test gets a fresh server, shut down in tearDown.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun overcastWeatherShowsTheOvercastLayer() {
        // The start of the next full hour: the current time is cut down to a whole hour and one
        // hour is added, so 10:17 gives 11:00.
        val hour = TimeUtil.now() / TimeUtil.HOUR * TimeUtil.HOUR + TimeUtil.HOUR
        server.dispatcher = object : Dispatcher() {
            // Requests whose request parameter is current get overcast clouds; every other request
            // gets the one fair forecast interval.
            override fun dispatch(request: RecordedRequest): MockResponse = MockResponse().setBody(
                if (request.requestUrl?.queryParameter("request") == "current") {
                    """{"weather": {"sky": {"clouds": {"value": "overcast"}}}}"""
                } else {
                    """{"weather": {"intervals": {"interval": [{"start": "${TimeUtil.formatDate(hour)}",
                        "end": "${TimeUtil.formatDate(hour + TimeUtil.HOUR)}", "sky": {"clouds": {"value": "fair"}}}]}}}"""
                })
        }
        // The weather URL points at the server before the network is validated and the screen
        // started, so the first loads go there.
        YoServer.weatherUrl = server.url("/weather").toString()
        HostTestSupport.validateNetwork()
        val fragment = ScreenTestSupport.start()
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        val layer = checkNotNull(landscape.view.getSky()).children.filterIsInstance<OvercastLayer>().single()
        val sheet = layer.children.filterIsInstance<SpriteSheet>().single()
        val clouds = checkNotNull(landscape.view.getSky()).children.filterIsInstance<CloudSprites>().single().children.single()

        val momentModel = scene.landscapeContext.momentModel
        // Waits until the current overcast weather has reached the layer.
        HostTestSupport.idleUntil { sheet.isVisible }
        assertTrue(layer.children.any { it is FillRect })
        assertFalse(clouds.visible)

        // Also waits for the forecast, since the later checks rely on its fair interval.
        HostTestSupport.idleUntil { momentModel.location.weather.forecast.json != null }
        // Half past the hour lies inside the forecast interval, and dispatchChanged makes the new
        // moment known.
        momentModel.moment.gmt = hour + 30 * 60000L
        momentModel.moment.dispatchChanged()
        assertFalse(sheet.isVisible)
        assertFalse(layer.children.any { it is FillRect })
        assertTrue(clouds.visible)
    }
}
