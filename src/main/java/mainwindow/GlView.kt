/*
 * An Android view that forwards every touch to a signal and draws nothing but its background
 * colour.
 */
package mainwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * The Android view the landscape is drawn in. Each touch is dispatched on [onTouch] with its
 * [MotionEvent] before the view handles it.
 */
class GlView(context: Context) : View(context) {
    @JvmField
    val onTouch = Signal<Any?>()

    init {
        // the renderer is the plain stand-in and draws nothing: a plain sky shows where the
        // landscape goes
        setBackgroundColor(context.getColor(R.color.plain_renderer_sky))
        // Focusable, including in touch mode, so the view can take focus and key input.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouch.dispatch(event)
        // Returns true for every event, so the view keeps receiving the rest of a gesture after
        // ACTION_DOWN.
        return true
    }
}
