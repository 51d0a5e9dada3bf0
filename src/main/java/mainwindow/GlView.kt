package mainwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import rs.lib.mp.event.Signal

/**
 * The Android view the landscape is drawn in. Each touch is dispatched on [onTouch] with its
 * [MotionEvent] before the view handles it.
 */
class GlView(context: Context) : View(context) {
    @JvmField
    val onTouch = Signal<Any?>()

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouch.dispatch(event)
        return true
    }
}
