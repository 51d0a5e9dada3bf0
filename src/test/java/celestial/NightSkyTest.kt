/*
 * Starts the main screen and finds three views in its landscape: the single CelestialPart with its
 * SunGlow, and the sky's MoonBox. It then moves the moment model between two instants and checks
 * which of them show. Each time, gmt is set and apply() is called before the views are read.
 */
package celestial

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.host.YoWindowApplication

/**
 * The landscape's sky follows the sun and the moon over the window's location (home, Oxford): at
 * noon the sun glows; at midnight, with the full moon up, the moon shows and the sun's glow hides.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["celestial.SunGlow"])
class NightSkyTest {
    @Test
    fun atNightTheMoonShowsAndTheSunGlowHides() {
        val fragment = ScreenTestSupport.start()
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        val part = landscape.rootPart.children.filterIsInstance<CelestialPart>().single()
        val glow = (part.displayObject as DisplayObjectContainer).children.filterIsInstance<SunGlow>().single()
        val moonBox = checkNotNull(landscape.view.getSky()).children.filterIsInstance<MoonBox>().single()

        val momentModel = scene.landscapeContext.momentModel
        momentModel.moment.gmt = NOON
        momentModel.apply()
        // Visibility is read from the glow's only child, not from the glow container.
        assertTrue(glow.children.single().visible)

        momentModel.moment.gmt = MIDNIGHT
        momentModel.apply()
        assertTrue(moonBox.moonView.visible)
        // At midnight the moon is shown while the glow's child is hidden.
        assertFalse(glow.children.single().visible)
    }

    private companion object {
        // 2024-01-25 12:00 and 2024-01-26 00:00 UTC, the night of a full moon
        const val NOON = 1706184000000L
        /**
         * The two instants are 43,200,000 ms, twelve hours, apart.
         */
        const val MIDNIGHT = 1706227200000L
    }
}
