/*
 * Starts the main screen, asks the window's radar controller to open, and builds RadarActivity
 * from the intent it started. It then searches the activity's decor view for the weather cells
 * bar. With no cells set, the bar is expected to hold its four default placeholder cells.
 */
package yo.radar

import android.view.View
import android.view.ViewGroup
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.radar.view.WeatherCellsBar

/**
 * The radar is offered on the main screen (the remote config's defaults turn it on) and opens its
 * screen for the window's location, with the weather cells bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.radar.RadarActivity"])
class RadarTest {
    /**
     * Depth-first search returning the first WeatherCellsBar in the view tree, or null when there
     * is none.
     */
    private fun find(view: View): WeatherCellsBar? {
        if (view is WeatherCellsBar) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun radarOpensWithItsCellsBar() {
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        val radar = fragment.win.getRadarController()
        assertTrue(radar.isAvailable())
        radar.open()

        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand.
        val intent = checkNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(RadarActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(RadarActivity::class.java, intent).setup().get()
        val bar = checkNotNull(find(screen.window.decorView))
        assertEquals(4, bar.childCount)
        assertTrue(bar.isPlaceholder)
    }
}
