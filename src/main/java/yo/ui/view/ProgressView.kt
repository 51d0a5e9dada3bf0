/*
 * A full-cover overlay that shows a message and a cancel button for a LoadingTask. The overlay
 * swallows every touch except those on the cancel button, so the content beneath cannot be used
 * while it shows. Pressing cancel cancels the current loadingTask, and detaching from the window
 * disposes it.
 */
package yo.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import res.ColorIds
import res.ItemIds
import res.LayoutIds

import tasks.LoadingTask

import i18n.Localizer

class ProgressView : FrameLayout, View.OnTouchListener {
    private val bounds = Rect()
    private lateinit var messageView: TextView
    private lateinit var cancelButton: Button
    /**
     * Public so callers may replace the task; cancel and onDetachedFromWindow act on whichever
     * task is set at that moment.
     */
    @JvmField
    var loadingTask = LoadingTask()

    constructor(context: Context, attrs: AttributeSet?) : this(context=context, attrs=attrs, defStyleAttr=0) {
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(LayoutIds.progressView, this, true)
        setOnTouchListener(this)
        setBackgroundColor(ContextCompat.getColor(context, ColorIds.progressBackground))
        messageView = findViewById(ItemIds.message)
        cancelButton = findViewById(ItemIds.cancelButton)
        cancelButton.text = Localizer.get("Cancel")
        cancelButton.isClickable = true
        cancelButton.setOnClickListener { v -> onCancelClick(v) }
    }

    private fun onCancelClick(v:View) {
        loadingTask.cancel()
    }

    private fun onCancelableClick(v:View) {
        loadingTask.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadingTask.dispose()
    }

    // Intercepts every touch that falls outside the cancel button
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The button rect is read again on every event, so it follows layout changes; a true
        // result routes the touch to onTouchEvent, which consumes it.
        cancelButton.getGlobalVisibleRect(bounds)
        return !bounds.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    fun setCancelable(value: Boolean) {
        cancelButton.visibility = if (value) VISIBLE else GONE
        // Replaces the listener set in the constructor; both handlers cancel loadingTask.
        cancelButton.setOnClickListener { v -> onCancelableClick(v) }
    }

    fun setText(value: String?) {
        messageView.text = value
    }
}
