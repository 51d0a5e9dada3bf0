/*
 * Builds ProgressView and YoSwitch directly on an AppTheme-wrapped application context, with no
 * activity, and checks them through their own child views. The cancel button cancels the view's
 * loading task. The summary is gone only for null, and a click on the whole switch view toggles it
 * and notifies the listener.
 */
package yo.ui.view

import android.view.View
import android.widget.Button
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun progressCancelCancelsItsTask() {
        val view = ProgressView(context)
        view.setText("Loading")
        view.loadingTask.start()
        view.findViewById<Button>(R.id.cancel_button).performClick()
        assertTrue(view.loadingTask.isCancelled)
    }

    @Test
    fun switchSummaryShowsUnlessNullAndFrameClickToggles() {
        val view = YoSwitch(context)
        val summary = view.findViewById<View>(R.id.summary)
        view.setSummary(null)
        assertEquals(View.GONE, summary.visibility)
        // An empty string still counts as a summary and keeps it visible.
        view.setSummary("")
        assertEquals(View.VISIBLE, summary.visibility)
        var checked = false
        view.setOnCheckedChangeListener { _, value -> checked = value }
        view.performClick()
        assertTrue(checked && view.isChecked2())
    }
}
