/*
 * A Robolectric test that a mini widget is only placed once its configuration screen is confirmed.
 * It creates a widget id for MiniWidgetProvider through the shadow AppWidgetManager and opens the
 * configuration screen through WidgetTestSupport. It then checks that, before OK is pressed, the
 * result stays cancelled and the host's widget collection holds nothing for that id. It also
 * checks that the same screen, started with no widget id at all, finishes on its own during setup.
 */
package yo.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.widget.CheckBox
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
import yo.widget.small.MiniWidgetConfigurationActivity
import yo.widget.small.MiniWidgetProvider

/**
 * A widget whose configuration screen is left without OK is not placed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.widget.WidgetController"])
class WidgetCancelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The Robolectric shadow of AppWidgetManager lets the test create a widget id bound to a
     * provider without any launcher.
     */
    private val manager = shadowOf(AppWidgetManager.getInstance(app))
    private val widgets
        get() = YoHost.getInstance().model.widgetInfoCollection

    @Before
    fun loadHost() {
        HostTestSupport.loadHost()
    }


    @Test
    fun widgetIsNotAddedUnlessConfirmed() {
        val id = manager.createWidget(MiniWidgetProvider::class.java, R.layout.w1_widget)
        val activity = WidgetTestSupport.configure(MiniWidgetConfigurationActivity::class.java, id)
        // the mini widget starts with the time only
        assertFalse(activity.findViewById<CheckBox>(R.id.show_date).isChecked)
        assertTrue(activity.findViewById<CheckBox>(R.id.show_time).isChecked)
        // The screen has only been opened and never confirmed, so its result is still
        // RESULT_CANCELED and the host has recorded no widget under id.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(widgets.get(id))

        // without a widget id there is nothing to configure
        val noId = Robolectric.buildActivity(MiniWidgetConfigurationActivity::class.java).setup()
        // No test code calls finish() here, so isFinishing being true means the activity finished
        // itself during the create, start and resume that setup() drives.
        assertTrue(noId.get().isFinishing)
        noId.destroy()
    }
}
