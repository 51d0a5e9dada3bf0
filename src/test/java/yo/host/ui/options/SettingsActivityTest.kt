/*
 * Opens the advanced settings from the settings list twice and feeds results back by hand through
 * the shadow. A cancel must leave the settings screen open. Any other result code, here 8, becomes
 * the settings screen's own result and finishes it.
 */
package yo.host.ui.options

import android.content.Intent
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The settings list opens the advanced settings and passes their result on to the main screen.
 * The list holds the subscription row, which reads the host's billing model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.options.SettingsActivity"])
class SettingsActivityTest {
    @Test
    fun advancedResultIsPassedOnAndACancelKeepsTheList() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        // The row is found by its item text, so the test does not depend on its position; first()
        // fails if no item reads Advanced.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "Advanced" }

        // The click passes a null view and id 0, so the list's handler is driven by the position
        // alone.
        list.performItemClick(null, position, 0)
        var started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AdvancedActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, Intent())
        assertTrue(!activity.isFinishing)

        list.performItemClick(null, position, 0)
        started = shadowOf(activity).nextStartedActivityForResult
        // The second result uses code 8 with no data to check that the code is passed on
        // unchanged.
        shadowOf(activity).receiveResult(started.intent, 8, null)
        assertEquals(8, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
