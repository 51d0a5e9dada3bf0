/*
 * Serves the ocean landscape's summer art and sprites from a MockWebServer, each as a zip built
 * from files in the project tree, and points AppdataServer's landscape URL at it; every other path
 * gets 404. The test starts the main screen, forces summer, sizes the renderer, selects the ocean
 * landscape and waits for its ocean life part to start a sailing vessel. It then compares the
 * yacht's speed at two wind speeds, sets TimeSettings.timeScale and watches the yacht move its way
 * until it leaves its parent and is disposed.
 */
package ocean.life

import clock.TimeSettings
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import mainwindow.ScreenTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import util.DirectionUtil
import vessel.SailingVessel
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.appdata.AppdataServer

/**
 * On the ocean landscape the sea life loads its art from the landscape server and launches its
 * vessels; they cross the sea with the landscape's ticks, the sailing ones faster in a stronger
 * wind of the window's moment, and leave once out of view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["ocean.life.OceanLifePart"])
class OceanLifeTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // timeScale is global, so it is set back to 1 for later tests.
        TimeSettings.timeScale = 1f
        server.shutdown()
    }

    /**
     * Each file is read from dir, a path relative to the working directory, and stored under its
     * bare name, so the zip holds a flat list of entries.
     */
    private fun zip(dir: String, vararg names: String): Buffer {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (name in names) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(File("$dir/$name").readBytes())
                zip.closeEntry()
            }
        }
        return Buffer().write(bytes.toByteArray())
    }

    @Test
    fun oceanLifeLaunchesVesselsThatSailWithTheWind() {
        server.dispatcher = object : Dispatcher() {
            // The summer art is taken from the village landscape's assets, while the sprites come
            // from test data.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/landscape/ocean/summer_0.zip" -> MockResponse().setBody(zip("src/main/assets/landscape/village", "summer.png", "summer.bin"))
                "/landscape/ocean/sprites_0.zip" -> MockResponse().setBody(zip("src/test/data/landscape/ocean", "sprites.png", "sprites.bin"))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Set before the app starts, so the landscape loads go to the mock server.
        AppdataServer.landscapeUrl = server.url("/landscape").toString()
        val fragment = ScreenTestSupport.start()
        val context = fragment.win.scene.landscapeContext
        // Summer is forced, so the summer zip is the one requested.
        context.getSeasonState().forcedSeasonId = "summer"
        // the GL surface of a phone's screen (Robolectric lays the window's views out at no size)
        context.stage.renderer.setSize(1080f, 1920f)
        // The host's landscape holder is kept; the landscape inside it changes when another one is
        // selected.
        val hosted = fragment.win.scene.getLandscapeHost().getLandscape()
        fragment.win.selectLandscape("com.yowindow.ocean", true)
        HostTestSupport.idleUntil { hosted.getLandscape()?.getInfo()?.id == "com.yowindow.ocean" }
        val ocean = checkNotNull(hosted.getLandscape())
        val life = ocean.rootPart.children.filterIsInstance<OceanLifePart>().single()

        // a landscape opened for the first time gets a yacht sailing in view at once
        HostTestSupport.idleUntil { life.isAttached && life.getContainer().children.any { it is SailingVessel && it.isStarted } }
        val yacht = life.getContainer().children.filterIsInstance<SailingVessel>().first { it.isStarted }
        assertTrue(yacht.isOnStage)

        val wind = context.getWeather().wind.speed
        wind.value = 2f
        // The wind is read from the context's weather, and a fivefold wind must give more than
        // three times the speed.
        val calm = yacht.pixelsPerSecond()
        wind.value = 10f
        assertTrue(yacht.pixelsPerSecond() > 3 * calm)

        // with the landscape's ticks it sails its way and leaves the sea once out of view
        val x = yacht.screenX
        TimeSettings.timeScale = 0.0005f
        HostTestSupport.idleUntil { yacht.screenX != x }
        // The move must go the way the yacht faces: to the right, x grows; otherwise it shrinks.
        assertTrue(if (yacht.direction == DirectionUtil.RIGHT) yacht.screenX > x else yacht.screenX < x)
        HostTestSupport.idleUntil { yacht.parent == null }
        // Leaving the view disposes the vessel rather than just removing it.
        assertTrue(yacht.isDisposed)
    }
}
