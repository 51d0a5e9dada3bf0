package cloud

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.FillRect
import yo.host.YoWindowApplication

/**
 * Overcast weather at the window's moment shows the overcast layer of the landscape's sky, with
 * the bar that carries it down behind the land, and hides the cloud sprites; the clouds of a fair
 * sky hide it again and show the sprites.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["cloud.OvercastLayer"])
class OvercastWeatherTest {
    @Test
    fun overcastWeatherShowsTheOvercastLayer() {
        val fragment = ScreenTestSupport.start()
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        val layer = checkNotNull(landscape.view.getSky()).children.filterIsInstance<OvercastLayer>().single()
        val sheet = layer.children.filterIsInstance<SpriteSheet>().single()
        val clouds = checkNotNull(landscape.view.getSky()).children.filterIsInstance<CloudSprites>().single().children.single()
        assertFalse(sheet.isVisible)

        val momentModel = scene.landscapeContext.momentModel
        momentModel.weather.sky.clouds.value = "overcast"
        momentModel.weather.sky.overcastTransitionPhase = 1f
        momentModel.apply()
        assertTrue(sheet.isVisible)
        assertTrue(layer.children.any { it is FillRect })
        assertFalse(clouds.visible)

        momentModel.weather.sky.clouds.value = "fair"
        momentModel.weather.sky.overcastTransitionPhase = 0f
        momentModel.apply()
        assertFalse(sheet.isVisible)
        assertFalse(layer.children.any { it is FillRect })
        assertTrue(clouds.visible)
    }
}
