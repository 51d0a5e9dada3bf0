/*
 * Checks when the radar button shows, based on two remote config flags and the view mode, under
 * Robolectric. Setup makes the test thread the main thread, builds App over an atlas holding the
 * map and radar icons, and selects a location. flags writes remote config defaults and idles the
 * main looper so the change reaches the button. The button's state is read through radarEnabled
 * and visible.
 */
package app.ui.buttons

import android.os.Handler
import android.os.Looper
import app.App
import app.util.AppContext
import i7.AtlasInfo
import main.MainView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureManager
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class RadarButtonTest {
    private var mode = 0

    private val view = object : MainView {
        override fun getMode(): Int = mode
        override fun getScreen() = object : MainView.Screen {
            override fun getIconColor(): Int = 0xffffff
            // The radar button is not expected to need the model here, so any read of it fails the
            // test.
            override fun getModel() = throw UnsupportedOperationException()
        }
        override fun show() {}
        override val session get() = throw UnsupportedOperationException()
        override val layoutMode = 0
        override val locationModel get() = throw UnsupportedOperationException()
        override val searchController get() = throw UnsupportedOperationException()
        override fun getController() = object : MainView.Controller {
            override fun openRadar() {}
            override fun openWeatherReport() {}
            override fun openMenu() {}
        }
    }

    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        // The regions sit side by side in one row: index 0 at x 0 and index 1 at x 24, both 24 by
        // 24 inside the 64 by 32 atlas.
        val regions = listOf("ic_map_white_24dp", "ic_radar_white_24dp").mapIndexed { i, name ->
            AtlasInfo.Region(name, "${i * 24}", "0", "24", "24")
        }
        App(AtlasRegions(TextureAtlas("ui", TextureManager(), 64, 32, 4, 0, 0), AtlasInfo(regions), 0))
        YoModel.locationManager.selectLocation("2643743", false)
    }

    private fun flags(radar: Boolean, button: Boolean) {
        // The booleans are written as strings: radar = true becomes "true" under
        // foreca_radar_enabled.
        YoModel.remoteConfig.setDefaults(mapOf("foreca_radar_enabled" to "$radar", "show_radar_button" to "$button"))
        // Idling delivers the config change to its listeners before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun radarButtonIsShownOnlyWhenBothRemoteFlagsAreOnAndTheViewModeAllowsIt() {
        flags(radar = true, button = true)
        val button = RadarButton(view)
        Stage(MpPixiRenderer()).addChild(button)
        ShadowLooper.idleMainLooper()
        assertTrue(button.radarEnabled)
        assertTrue(button.visible)

        // A remote config change is followed while the button is on the stage.
        flags(radar = true, button = false)
        assertFalse(button.visible)
        // Turning either flag off is enough to hide the button.
        flags(radar = false, button = true)
        assertFalse(button.visible)

        // View modes 2 and 3 hide it whatever the flags say.
        mode = 2
        // Setting the mode notifies nothing; this flags call is what makes the button read the
        // mode again.
        flags(radar = true, button = true)
        // In mode 2 radarEnabled itself turns false, not just the visibility.
        assertFalse(button.radarEnabled)
        mode = 3
        flags(radar = true, button = true)
        assertFalse(button.visible)
    }
}
