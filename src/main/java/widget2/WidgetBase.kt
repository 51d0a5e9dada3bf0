/*
 * Lifecycle base for widget parts: start sets the started flag and calls onStart, stop calls
 * onStop, and refreshViews passes the views to updateViews.
 */
package widget2

import android.widget.RemoteViews
import yo.widget.WidgetController

abstract class WidgetBase(protected val controller: WidgetController) {
    protected var started = false

        fun start() {
        started = true
        onStart()
    }

    protected abstract fun onStart()

    protected abstract fun onStop()

    protected abstract fun updateViews(views: RemoteViews?)

    fun stop() {
        onStop()
    }

    fun refreshViews(views: RemoteViews?) {
        updateViews(views)
    }
}
