/*
 * Shows a half-transparent frame-rate label over the main content in debug mode and refreshes it
 * about once a second. start adds the label and posts a Choreographer callback that re-posts
 * itself every frame. onFrame counts frames and writes the rate once a second has passed. dispose
 * stops the callback and removes the label, and does nothing when start added none.
 */
package render

import android.graphics.Color
import android.view.Choreographer
import android.view.ViewGroup
import android.widget.TextView
import app.alarm.MainFragment
import yo.app.R
import yo.lib.mp.model.options.DebugOptions

/**
 * In debug mode shows the frame rate in a corner of the main window, counted over each second.
 */
class FpsViewController(private val fragment: MainFragment) {
    private var textView: TextView? = null
    private var frameCount = 0
    private var periodStartNanos = 0L

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            onFrame(frameTimeNanos)
            // Re-posting keeps the callback running every frame until dispose removes the pending
            // post.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    fun start() {
        if (!DebugOptions.isDebugMode) return
        val container = fragment.requireView().findViewById<ViewGroup>(R.id.main_content)
        val view = TextView(fragment.requireContext())
        view.setTextColor(Color.WHITE)
        view.setBackgroundColor(Color.argb(128, 0, 0, 0))
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        textView = view
        frameCount = 0
        // The period is reset so that a second start does not measure from an old frame time.
        periodStartNanos = 0L
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun dispose() {
        val view = textView ?: return
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        (view.parent as? ViewGroup)?.removeView(view)
        textView = null
    }

    private fun onFrame(frameTimeNanos: Long) {
        // The first frame after start only opens the period, so frames are counted from its end.
        if (periodStartNanos == 0L) {
            periodStartNanos = frameTimeNanos
            return
        }
        frameCount++
        val elapsed = frameTimeNanos - periodStartNanos
        if (elapsed < 1000000000L) return
        // Frames per elapsed second: 61 frames over 1,016,000,000 ns shows 60.0 fps.
        val fps = frameCount * 1000000000.0 / elapsed
        textView?.text = String.format("%.1f fps", fps)
        frameCount = 0
        periodStartNanos = frameTimeNanos
    }
}
