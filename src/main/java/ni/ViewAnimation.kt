/*
 * A fade-in helper. start sets alpha to 0 and animates it to 1 over the duration, which is 300 ms
 * unless setDuration changed it.
 */
package ni

import android.view.View

/**
 * Fades a view in from transparent.
 */
class ViewAnimation(private val view: View) {
    private var duration = 300L

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun start() {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
    }
}
