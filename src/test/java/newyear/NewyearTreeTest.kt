/*
 * Starts the main screen, takes the landscape's single new year tree part and fixes the landscape
 * context's location and moment, checking after each update whether the part has content. A summer
 * noon gives none. A night of new year's eve builds the tree on stage with two lit garland bulbs
 * and the night star visible, and down/up pairs sent to the tree switch the star off and on again.
 * A night out of season removes the content and detaches the tree.
 */
package newyear

import geo.EarthPosition
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent
import time.TimeUtil
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The landscape's new year tree stands only in its season; at night its garland glows, and a tap
 * on the tree switches its star.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["newyear.NewyearTreeLandscapePart"])
class NewyearTreeTest {
    @Test
    fun treeShowsInItsSeasonAndATapSwitchesItsStar() {
        val fragment = ScreenTestSupport.start()
        val landscape = checkNotNull(fragment.win.scene.getLandscapeHost().getLandscape().getLandscape())
        val part = landscape.rootPart.children.filterIsInstance<NewyearTreeLandscapePart>().single()
        val context = landscape.context
        // A fixed place, so the day and night of the chosen times do not hang on a default
        // location.
        context.setLocation(EarthPosition(51.75, -1.25), 0f)
        // Multiples of TimeUtil.HOUR added to the parsed day set the hour.
        context.moment.gmt = checkNotNull(TimeUtil.parseDate("2026-06-15")) + 12 * TimeUtil.HOUR
        context.update()
        // Out of season the part holds no content.
        assertNull(part.getContent())

        // new year's eve, at night
        context.moment.gmt = checkNotNull(TimeUtil.parseDate("2026-12-31")) + 22 * TimeUtil.HOUR
        context.update()
        // Content may be built after update returns, hence the wait.
        HostTestSupport.idleUntil { part.getContent() != null }
        val tree = checkNotNull(part.getContent())
        assertTrue(tree.isOnStage)
        val bulbs = tree.getChildByName("garland") as DisplayObjectContainer
        // Bulbs count as lit at full alpha; the wait ends once exactly two are lit.
        HostTestSupport.idleUntil { bulbs.children.count { it.alpha == 1f } == 2 }
        val star = tree.getChildByName("starNight")
        assertTrue(star.visible)

        // Down and up one pixel apart still make a tap, as the star switching off shows; the
        // second pair moves along y instead of x.
        tree.motion(RsEvent(RsEvent.DOWN, 5f, 5f))
        tree.motion(RsEvent(RsEvent.UP, 6f, 5f))
        assertFalse(star.visible)
        tree.motion(RsEvent(RsEvent.DOWN, 5f, 5f))
        tree.motion(RsEvent(RsEvent.UP, 5f, 6f))
        assertTrue(star.visible)

        // out of the season the tree goes
        context.moment.gmt = checkNotNull(TimeUtil.parseDate("2027-02-01")) + 22 * TimeUtil.HOUR
        context.update()
        assertNull(part.getContent())
        // The old tree object is detached, not merely hidden.
        assertEquals(null, tree.parent)
    }
}
