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
 * On a phone a tap on the weather panel shows its details; a second tap, or back, folds them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.WeatherPanelTap"])
class WeatherPanelTapTest {
    @Test
    fun tapShowsTheDetailsAndBackFoldsThem() {
        val fragment = ScreenTestSupport.start()
        val panel = fragment.win.scene.screen.weatherPanel
        HostTestSupport.idleUntil { panel.width > 0f && panel.height > 0f }

        val dialogs = ShadowDialog.getShownDialogs().size
        ScreenTestSupport.tap(fragment, panel)
        assertTrue(panel.isExpanded() && panel.inspector.visible)
        ScreenTestSupport.tap(fragment, panel)
        assertFalse(panel.isExpanded())
        ScreenTestSupport.tap(fragment, panel)
        assertTrue(panel.isExpanded())
        fragment.requireActivity().onBackPressed()
        HostTestSupport.idleUntil { !panel.isExpanded() }
        shadowOf(Looper.getMainLooper()).idle()
        // back was taken by the panel: no exit dialog
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
