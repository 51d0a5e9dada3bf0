/*
 * Starts the main screen, taps the top bar's menu button and checks that a popup window is
 * showing.
 */
package de

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The header's menu button opens the overflow menu.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["de.HeaderView"])
class HeaderMenuTest {
    @Test
    fun menuButtonOpensOverflowMenu() {
        val fragment = ScreenTestSupport.start()
        val menu = checkNotNull(fragment.win.scene.screen.topBar.menuButton)
        // Waits until layout has given the button a nonzero width before the tap.
        HostTestSupport.idleUntil { menu.width > 0f }
        ScreenTestSupport.tap(fragment, menu)
        // The latest popup window must exist and be showing, so a null popup fails the check.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true)
    }
}
