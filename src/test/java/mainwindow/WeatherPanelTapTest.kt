/*
 * Fills the moment's weather so detail rows have data, waits for the panel to get a size, then
 * taps it with real touch events. The first tap must expand the panel and show the inspector,
 * whose visible rows run downward; later taps toggle it, and a back press must fold it. The count
 * of shown dialogs, taken before any taps, proves that back was consumed by the panel.
 */
package mainwindow

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * On a phone a tap on the weather panel shows its details, one row below another; a second tap,
 * or back, folds them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.WeatherPanelTap"])
class WeatherPanelTapTest {
    @Test
    fun tapShowsTheDetailsAndBackFoldsThem() {
        val fragment = ScreenTestSupport.start()
        val panel = fragment.win.scene.screen.weatherPanel
        // the moment's weather as a weather load would set it: pressure, wind and UV rows show
        val model = fragment.win.model.momentModel
        model.weather.have = true
        model.weather.pressure.value = 1013f
        model.weather.wind.speed.value = 3f
        model.weather.wind.error = null
        model.weather.ultraVioletIndex.value = 5f
        model.apply()
        // A tap aims just inside the panel's top left corner, so the panel must be laid out first.
        HostTestSupport.idleUntil { panel.width > 0f && panel.height > 0f }

        // Counted before the taps, so only dialogs shown afterwards change the final comparison.
        val dialogs = ShadowDialog.getShownDialogs().size
        ScreenTestSupport.tap(fragment, panel)
        assertTrue(panel.isExpanded() && panel.inspector.visible)
        // each shown detail row stands below the one before it, and the panel reaches the last
        val rows = panel.inspector.children.filter { it.visible }
        // Layout may finish after the tap, so the test waits for the last row to be placed and for
        // the panel to be tall enough to reach it.
        HostTestSupport.idleUntil { rows.last().y > 0f && panel.height >= panel.inspector.y + rows.last().y }
        // Strictly growing y: no two rows share a line.
        assertTrue(rows.zipWithNext().all { (above, below) -> below.y > above.y })
        ScreenTestSupport.tap(fragment, panel)
        assertFalse(panel.isExpanded())
        ScreenTestSupport.tap(fragment, panel)
        assertTrue(panel.isExpanded())
        // The back press goes through the activity's own back handling; the fold may come later,
        // hence the wait.
        fragment.requireActivity().onBackPressed()
        HostTestSupport.idleUntil { !panel.isExpanded() }
        // A further drain, so any dialog the back press would open has been shown before counting.
        shadowOf(Looper.getMainLooper()).idle()
        // back was taken by the panel: no exit dialog
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
