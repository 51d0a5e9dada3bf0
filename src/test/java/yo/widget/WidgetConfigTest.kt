/*
 * A Robolectric test of the whole life of a clock widget. It creates a widget id, opens its
 * configuration screen, unticks the time and presses OK, then runs the main looper so that the
 * posted work completes. It checks the activity's OK result and the entry stored in the host's
 * widget collection, and then what the widget actually draws. Reopening the screen for the same
 * widget must show the saved choice. Calling the provider's onDeleted must then remove the entry
 * again.
 */
package yo.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoHost
import yo.host.YoWindowApplication
import yo.lib.mp.model.location.LocationInfoCollection
import yo.widget.clock.ClockWidgetConfigurationActivity
import yo.widget.clock.ClockWidgetProvider

/**
 * Placing a home screen widget: its configuration screen adds it to the host's widgets and draws
 * it; a delete takes it away.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.widget.WidgetConfigController"])
class WidgetConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(AppWidgetManager.getInstance(app))
    private val widgets
        get() = YoHost.getInstance().model.widgetInfoCollection

    @Before
    fun loadHost() {
        HostTestSupport.loadHost()
    }


    @Test
    fun configuredWidgetIsAddedAndDrawn() {
        val id = manager.createWidget(ClockWidgetProvider::class.java, R.layout.w1_widget)
        val activity = WidgetTestSupport.configure(ClockWidgetConfigurationActivity::class.java, id)
        // the clock widget starts with date and time on
        assertTrue(activity.findViewById<CheckBox>(R.id.show_date).isChecked)
        // Unticking the time here is what later makes the widget's time view GONE while the date
        // stays visible.
        activity.findViewById<CheckBox>(R.id.show_time).isChecked = false
        activity.findViewById<View>(R.id.ok).performClick()
        // Running the main looper's queued tasks makes work posted by the OK click finish before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A default of -1 makes a result intent without the widget id extra fail this check.
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        val info = widgets.get(id)!!
        assertEquals(5, info.type)
        assertEquals("#home", info.locationId)

        // Robolectric inflates the RemoteViews last sent for this id, so these checks see what the
        // home screen would draw.
        val view = manager.getViewFor(id)
        // The expected title comes from the location that resolveHomeId gives, so the check holds
        // whatever the host's home location is.
        val home = LocationInfoCollection.getOrNull(YoHost.getInstance().model.locationManager.resolveHomeId())!!
        assertEquals(home.formatTitle(), view.findViewById<TextView>(R.id.location_name).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.date).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.time).visibility)

        // configured again, the screen starts from what the widget shows
        val again = WidgetTestSupport.configure(ClockWidgetConfigurationActivity::class.java, id, newWidget = false)
        assertFalse(again.findViewById<CheckBox>(R.id.show_time).isChecked)

        // the provider forgets a deleted widget
        ClockWidgetProvider().onDeleted(app, intArrayOf(id))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(widgets.get(id))
    }
}
