/*
 * Starts the main screen, finds the one LighteningBox in the hosted landscape's sky and listens on
 * the context's thunder onBoltStart signal. Setting the moment model's thunderstorm to 1 and
 * applying it starts bolts. The test waits for the box's atlas, then for a bolt during which a
 * lightning sprite sits in the box, and then for the sprites to be gone.
 */
package lightening

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import thunderbolt.ThunderboltEvent
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * A thunderstorm at the window's moment strikes bolts over the playing landscape: each is told to
 * the sky's lightning box as a ThunderboltEvent, which flashes a lightning sprite until the bolt
 * is done.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["lightening.LighteningBox"])
class ThunderstormTest {
    @Test
    fun thunderstormFlashesTheLightningBox() {
        val fragment = ScreenTestSupport.start()
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        val box = checkNotNull(landscape.view.getSky()).children.filterIsInstance<LighteningBox>().single()
        val thunder = scene.landscapeContext.thunder
        var flashed = false
        // the box heard the bolt first: its sprite is up while the bolt flashes
        thunder.onBoltStart.add { e ->
            assertTrue(e is ThunderboltEvent)
            // The check runs inside the listener, so it sees the box as it is at bolt start; if
            // the box added its sprite only after this listener, flashed would stay false.
            if (box.children.any { it is LighteningSprite }) flashed = true
        }

        val momentModel = scene.landscapeContext.momentModel
        momentModel.weather.sky.thunderstorm.value = 1f
        momentModel.apply()
        HostTestSupport.idleUntil { box.hasAtlas() }
        HostTestSupport.idleUntil { flashed }
        HostTestSupport.idleUntil { box.children.none { it is LighteningSprite } }
    }
}
