/*
 * Checks how ClassicSky places the sun and moon boxes for the sky model's moment. sky() builds a
 * renderer, a texture atlas of moon phase frames plus two more regions, a moment at the chosen
 * latitude, and a SkyModel facing azimuth 120. It then adds a ClassicSky to a stage. Each test
 * adds SunBox or MoonBox as parts and reads the resulting views.
 */
package celestial

import android.os.Handler
import android.os.Looper
import geo.EarthPosition
import i7.AtlasInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import sky.ClassicSky
import yo.lib.mp.model.location.moment.testMomentModel
import yo.lib.mp.model.location.moment.place
import skymodel.SkyModel
import yo.lib.mp.model.location.LocationInfo

@RunWith(RobolectricTestRunner::class)
class CelestialTest {
    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
    }

    private fun sky(latitude: Double): Pair<Stage, ClassicSky> {
        val renderer = MpPixiRenderer()
        // Sixteen phase names, moon_phase_00 to moon_phase_15, plus moon_back and crown make
        // eighteen regions.
        val names = (0 until 16).map { "moon_phase_" + it.toString().padStart(2, '0') } + listOf("moon_back", "crown")
        // Each region is 64 by 64 and placed side by side by index, so the last starts at x = 17 *
        // 64 = 1088 and ends at 1152, inside the 2048-wide texture.
        val info = AtlasInfo(names.mapIndexed { i, n -> AtlasInfo.Region(n, "${i * 64}", "0", "64", "64") })
        val atlas = AtlasRegions(TextureAtlas("sky", renderer.textureManager, 2048, 64, 4, 0, 0), info, 0)
        val momentModel = testMomentModel()
        momentModel.place(LocationInfo(null).apply { serverInfo.earthPosition = EarthPosition(latitude, 30.5) })
        // 2013-03-05 00:00 GMT: the moon just up in the east-south-east, a little under half lit
        momentModel.moment.gmt = 1362441600000L
        val model = SkyModel(momentModel)
        // At latitude 50.5 the moon stands near azimuth 124 at this moment, so a view facing 120
        // keeps it in sight.
        model.viewAzimuth = 120.0
        model.setViewport(900f, 800f, 500f)
        model.update()
        val stage = Stage(renderer)
        val sky = ClassicSky(model, atlas)
        stage.addChild(sky)
        return stage to sky
    }

    @Test
    fun moonRisesOverTheNightHorizonWhereTheSkyModelPutsIt() {
        val (_, sky) = sky(50.5)
        val sun = SunBox(sky)
        val moon = MoonBox(sky)
        sky.addPart(sun)
        sky.addPart(moon)

        // The sun is about 40 degrees below the horizon here, so its view is hidden.
        assertFalse(sun.getSunView().visible)
        val view = moon.moonView
        assertTrue(view.visible)
        // The moon's expected position, held to within half a unit.
        assertEquals(489.4f, view.x, 0.5f)
        assertEquals(491.7f, view.y, 0.5f)
        // a night sky is dark enough for the full moon alpha; northern moons are not turned
        assertEquals(1f, view.getBodySprite().colorTransform!![3], 0f)
        assertEquals(0f, view.rotation, 0f)
    }

    @Test
    fun southernHemisphereSeesTheMoonTurned() {
        val (_, sky) = sky(-33.9)
        val moon = MoonBox(sky)
        sky.addPart(moon)
        // South of the equator the moon view is rotated by pi, half a turn.
        assertEquals(Math.PI.toFloat(), moon.moonView.rotation, 0.0001f)
    }
}
