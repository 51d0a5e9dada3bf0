/*
 * Starts the main screen fresh and waits until the guide controller's SwipeTutorial has a current
 * navigator item that is playing. It then sends two horizontal swipes across the landscape. The
 * item must count exactly two swipes. After that the test waits for the stored tutorialComplete
 * flag and checks three things: the item is complete, the controller has no guide, and the swipe
 * hint is off the stage.
 */
package app.guide

import android.view.MotionEvent
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.GeneralOptions

/**
 * On a first start the guide controller runs the swipe tutorial; swipes along the landscape count
 * for it while its hint shows on the stage, and once swiped enough the tutorial is complete and
 * closes, its hint gone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.guide.SwipeTutorial"])
class SwipeTutorialTest {
    @Test
    fun swipesCompleteTheSwipeTutorial() {
        val fragment = ScreenTestSupport.start()
        val controller = fragment.win.guideController
        HostTestSupport.idleUntil { (controller.currentGuide() as? SwipeTutorial)?.navigator?.currentItem()?.isPlaying == true }
        val item = controller.navigator.currentItem()
        val stage = fragment.win.scene.stage
        assertNotNull(stage.getChildByNameOrNull("swipe-hint"))
        val screen = fragment.win.scene.screen
        HostTestSupport.idleUntil { screen.width > 0f }
        val y = screen.height * 0.6f
        // Each swipe drags left to right at 60% of the height, from 10% through 30% to 50% of the
        // width.
        repeat(2) {
            ScreenTestSupport.touch(fragment, MotionEvent.ACTION_DOWN, screen.width * 0.1f, y)
            ScreenTestSupport.touch(fragment, MotionEvent.ACTION_MOVE, screen.width * 0.3f, y)
            ScreenTestSupport.touch(fragment, MotionEvent.ACTION_UP, screen.width * 0.5f, y)
        }

        // The count is read right after the touches, before any wait, so both swipes were counted
        // synchronously.
        assertEquals(2, item.swipeCount)
        HostTestSupport.idleUntil { GeneralOptions.tutorialComplete }
        assertTrue(item.isComplete)
        assertNull(controller.currentGuide())
        assertNull(stage.getChildByNameOrNull("swipe-hint"))
    }
}
