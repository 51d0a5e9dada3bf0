/*
 * Animates the view's alpha to 0 over 300 ms once start is called, and dispatches onFinish with
 * null when the animation ends. The view is left at alpha 0; nothing here removes it.
 */
package splash

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import rs.lib.mp.event.Signal

/**
 * Fades the splash view out; onFinish is dispatched when the fade ends.
 */
class SplashFade(private val view: View) {
    val onFinish = Signal<Any?>()

    fun start() {
        view.animate()
            .alpha(0f)
            .setDuration(DURATION_MS)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onFinish.dispatch(null)
                }
            })
    }

    companion object {
        private const val DURATION_MS = 300L
    }
}
