/*
 * Launches the main activity with the swipe tutorial marked complete and the session count at 15,
 * then waits for the guide controller to start SwipeDownTutorial. It feeds a straight downward
 * touch sequence through the fragment and waits for both the guide and its stage hint to go. The
 * activity is then torn down, the options are reloaded from storage, and a second start is checked
 * for the absence of that tutorial.
 */
package app.guide

import android.view.MotionEvent
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

/**
 * Once the swipe tutorial is done and the app was opened often enough, the guide controller runs
 * the swipe-down tutorial, its hint on the stage; a swipe down the landscape ends it and its hint,
 * and records it as done: the next start shows it no more.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.guide.SwipeDownTutorial"])
class SwipeDownTutorialTest {
    @Test
    fun swipeDownEndsTheSwipeDownTutorial() {
        HostTestSupport.loadHost()
        GeneralOptions.tutorialComplete = true
        GeneralSettings.activitySessionCount = 15L
        val activity = ScreenTestSupport.launch()
        val fragment = ScreenTestSupport.mainFragment(activity.get())
        val controller = fragment.win.guideController
        HostTestSupport.idleUntil { controller.currentGuide() is SwipeDownTutorial }
        val screen = fragment.win.scene.screen
        // The touch coordinates below are fractions of the screen size, so they are computed only
        // once the screen has a width.
        HostTestSupport.idleUntil { screen.width > 0f }
        val stage = fragment.win.scene.stage
        assertNotNull(stage.getChildByNameOrNull("swipe-down-hint"))
        // The same x for all three events keeps the gesture vertical, with y going through 30%,
        // 50% and 60% of the height.
        val x = screen.width * 0.2f
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_DOWN, x, screen.height * 0.3f)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_MOVE, x, screen.height * 0.5f)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_UP, x, screen.height * 0.6f)

        // The end of the guide is polled for instead of being asserted right after the touch.
        HostTestSupport.idleUntil { controller.currentGuide() == null }
        assertNull(controller.currentGuide())
        assertNull(stage.getChildByNameOrNull("swipe-down-hint"))

        activity.pause().stop().destroy()
        // the next start reads the stored options
        YoModel.options.load()
        val next = ScreenTestSupport.start()
        // Any other guide, or none, passes; only a restart of this tutorial fails.
        assertFalse(next.win.guideController.currentGuide() is SwipeDownTutorial)
    }
}
