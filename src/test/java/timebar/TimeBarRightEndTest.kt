/*
 * Opens the main screen, waits for the time bar to get a size, then presses at its centre, drags
 * 50 pixels past its right edge and lets go there. The moment must stop on the last millisecond of
 * the day it was on, and the day's start must stay the same.
 */
package timebar

import android.view.MotionEvent
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Point3
import time.TimeUtil
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * Dragging the time bar's cursor past its right end stops at the shown day's last millisecond.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["timebar.TimeBarRightEnd"])
class TimeBarRightEndTest {
    @Test
    fun pastTheRightEndIsTheDaysLastMillisecond() {
        val fragment = ScreenTestSupport.start()
        val bar = fragment.win.scene.screen.timeBar
        val moment = fragment.win.model.momentModel.moment
        // Before layout the bar's width and height are 0, so every point built from them below
        // would fall on the bar's origin.
        HostTestSupport.idleUntil { bar.width > 0f && bar.height > 0f }
        val dayStart = moment.getLocalDayStart()
        val start = bar.localToGlobal(Point3(bar.width / 2, bar.height / 2))
        // The end point lies outside the bar, so the asserts below require the time to be clamped
        // to the day, not mapped past it.
        val end = bar.localToGlobal(Point3(bar.width + 50f, bar.height / 2))

        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_DOWN, start.x, start.y)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_MOVE, end.x, end.y)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_UP, end.x, end.y)

        assertEquals(dayStart + TimeUtil.DAY - 1, moment.localTime)
        // The day start is read again after the drag: a moment of dayStart + DAY would already
        // give the next day's start here.
        assertEquals(dayStart, moment.getLocalDayStart())
    }
}
