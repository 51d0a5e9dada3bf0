/*
 * Builds a ViewFadeAnimator for a bare view with a 1.2 scale and a 300 ms duration, and turns
 * fading on. Showing with true as the second argument takes effect without running the looper.
 * Hiding with false needs the main looper advanced by 500 ms, past the duration, before the view
 * is back at its rest values.
 */
package ui

import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The hover effect of a view: shown, it is zoomed to the scale range and fully opaque; hidden, it
 * goes back to its size and resting alpha, at once or over the duration.
 */
@RunWith(RobolectricTestRunner::class)
class ViewFadeAnimatorTest {
    @Test
    fun showJumpsAndHideAnimatesBackToRest() {
        val view = View(RuntimeEnvironment.getApplication())
        val animator = ViewFadeAnimator(view, 1.2f, 300)
        animator.fadeEnabled = true

        animator.setVisible(true, true)
        assertEquals(1.2f, view.scaleX, 0.001f)
        assertEquals(1f, view.alpha, 0.001f)

        animator.setVisible(false, false)
        // 500 ms is more than the 300 ms duration, so the animation has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1f, view.scaleX, 0.001f)
        assertEquals(1f, view.scaleY, 0.001f)
        // The resting alpha is 0.8, not the 1 used while shown.
        assertEquals(0.8f, view.alpha, 0.001f)
    }
}
