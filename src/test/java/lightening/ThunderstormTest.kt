package lightening

import app.alarm.MainFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import thunderbolt.ThunderboltEvent
import yo.activity.MainActivity
import yo.app.R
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
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        val box = checkNotNull(landscape.view.getSky()).children.filterIsInstance<LighteningBox>().single()
        val thunder = scene.landscapeContext.thunder
        var flashed = false
        // the box heard the bolt first: its sprite is up while the bolt flashes
        thunder.onBoltStart.add { e ->
            assertTrue(e is ThunderboltEvent)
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
