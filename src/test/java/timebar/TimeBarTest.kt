/*
 * Opens the main screen and waits until the time bar has a size and its ruler holds a TimeLayer
 * with at least one non-empty label. It then drags the cursor from a quarter to three quarters of
 * the bar's track at the bar's middle height. The moment must leave live mode and sit within 5
 * minutes of 18:00 on the same day. The thumb must then settle within one pixel of the x that
 * millisToX gives for that time.
 */
package timebar

import android.view.MotionEvent
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Point3
import text.AbstractTextField
import time.TimeUtil
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The time bar shows the moment's day; moving its cursor moves the moment, and the cursor follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["timebar.TimeBar"])
class TimeBarTest {
    @Test
    fun draggingTheCursorMovesTheMoment() {
        val fragment = ScreenTestSupport.start()
        val bar = fragment.win.scene.screen.timeBar
        val moment = fragment.win.model.momentModel.moment
        // A label with text shows the ruler has been built for the day, not only sized.
        HostTestSupport.idleUntil {
            bar.width > 0f && bar.height > 0f && bar.getRuler().children.any { layer ->
                layer is TimeLayer && layer.textLayer.children.any { (it as AbstractTextField).text.isNotEmpty() }
            }
        }
        val y = bar.localToGlobal(Point3(0f, bar.height / 2)).y
        val dayStart = moment.getLocalDayStart()
        // The track is the bar's width less marginX at each end, so 0 and 1 map to the track's
        // ends, not to the bar's edges.
        fun xAt(fraction: Float) = bar.localToGlobal(Point3(bar.marginX + fraction * (bar.width - 2 * bar.marginX), 0f)).x

        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_DOWN, xAt(0.25f), y)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_MOVE, xAt(0.75f), y)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_UP, xAt(0.75f), y)

        assertFalse(moment.isLive())
        // 0.75 of a 24-hour track is 18 hours after the day's start; a 5-minute tolerance is
        // allowed.
        assertEquals((dayStart + 18 * TimeUtil.HOUR).toDouble(), moment.localTime.toDouble(), 5.0 * TimeUtil.MINUTE)
        // The thumb is polled rather than read once, so it may catch up with the moment after the
        // touch events.
        HostTestSupport.idleUntil { Math.abs(bar.getThumb().x - bar.millisToX(moment.localTime)) < 1f }
    }
}
