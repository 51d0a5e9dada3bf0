/*
 * Checks, under Robolectric with native graphics, when the report-weather and set-home buttons
 * show. It drives the shared YoModel location manager and a hand-built MainView. Setup makes the
 * test thread the main thread behind the main Looper, builds App over a tiny texture atlas and
 * fixes the home id. Each test then selects locations, resizes the renderer or changes the view
 * mode, and reads the button's available and visible flags. Work posted to the main thread only
 * runs when the main looper is idled, so the assertions that depend on it come after such an idle.
 */
package app.ui.buttons

import android.os.Handler
import android.os.Looper
import app.App
import app.util.AppContext
import font.AndroidFontManager
import i7.AtlasInfo
import main.MainView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DynamicTexture
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureManager
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import textfield.TextField
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.options.Options

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeButtonsTest {
    /**
     * Read by the fake view's getMode. Changing it notifies nothing, so the tests re-select a
     * location afterwards to make the button read it again.
     */
    private var mode = 0
    private val manager get() = YoModel.locationManager
    /**
     * Returned as the view model's selected location; only the set-home test assigns it, and
     * reading it before assignment throws.
     */
    private lateinit var selected: Location

    /**
     * Only the members the buttons use return values; the others throw, so any unexpected use
     * fails the test.
     */
    private val view = object : MainView {
        override fun getMode(): Int = mode
        override fun getScreen() = object : MainView.Screen {
            override fun getIconColor(): Int = 0xffffff
            override fun getModel() = object : MainView.Model {
                override fun getLocations() = object : MainView.Locations {
                    override fun getSelected() = selected
                }
            }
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
        // Binds ThreadUtil's main controller to the main Looper and registers this thread as that
        // controller's thread, so code that checks for the main thread or posts to it runs here.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        // One 24 by 24 region at the origin of a 32 by 32 atlas is all the report-weather icon
        // needs.
        val regions = listOf(AtlasInfo.Region("report_weather", "0", "0", "24", "24"))
        App(AtlasRegions(TextureAtlas("ui", TextureManager(), 32, 32, 4, 0, 0), AtlasInfo(regions), 0))
        YoModel.options = Options()
        // Home is fixed to this id, so "#home" resolves to it; apply publishes the change to the
        // manager's listeners.
        manager.fixedHomeId = "2643743"
        manager.apply()
    }

    /** Selects the location and lets the model listeners run. */
    private fun select(id: String) {
        manager.selectLocation(id, false)
        manager.invalidate()
        manager.apply()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun reportWeatherIsOfferedForHomeOnlyOutsideModes2And3AndOnPhonesOnlyInPortrait() {
        val renderer = MpPixiRenderer()
        // 360 by 640 is taller than wide, which is a portrait phone screen.
        renderer.setSize(360f, 640f)
        val button = ReportWeatherButton(view)
        select("#home")
        Stage(renderer).addChild(button)
        // Idling after the button joins the stage lets it settle its state before the first reads.
        ShadowLooper.idleMainLooper()
        assertTrue(button.available)
        assertTrue(button.visible)

        // Turning the phone hides it, turning back shows it again.
        renderer.setSize(640f, 360f)
        assertFalse(button.visible)
        renderer.setSize(360f, 640f)
        assertTrue(button.visible)

        // Another location, even the one home resolves to, is not "#home".
        select("2643743")
        assertFalse(button.available)
        assertFalse(button.visible)

        // The test returns to "#home" first, so the mode checks start from an available button.
        select("#home")
        mode = 2
        select("#home")
        assertFalse(button.visible)
        // Mode 2 is checked through visible and mode 3 through available; each mode change is
        // followed by a re-selection so the button sees it.
        mode = 3
        select("#home")
        assertFalse(button.available)
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    fun tabletsOfferReportWeatherInLandscapeToo() {
        val renderer = MpPixiRenderer()
        // The sw720dp-land qualifier makes the device a tablet in landscape, which matches a
        // renderer that is wider than tall.
        renderer.setSize(1280f, 720f)
        val button = ReportWeatherButton(view)
        select("#home")
        Stage(renderer).addChild(button)
        ShadowLooper.idleMainLooper()
        assertTrue(button.visible)
    }

    @Test
    fun setHomeButtonHidesOnceTheSelectedLocationBecomesHome() {
        val renderer = MpPixiRenderer()
        // The set-home button has a text label, so TextField needs a default font manager backed
        // by a 256 by 256 dynamic texture for its glyphs.
        TextField.defaultFontManager = AndroidFontManager(renderer).apply {
            setTexture(DynamicTexture(TextureAtlas("fonts", renderer.textureManager, 256, 256, 4, 0, 0), 0))
        }
        // The view's selected location is a separate Location on the same manager, pointed at an
        // id other than the fixed home.
        selected = Location(manager, "main").apply { select("524901") }
        val button = SetHomeButton(view)
        Stage(renderer).addChild(button)
        assertTrue(button.visible)

        // Making that id the fixed home hides the button at once, with no looper idle in between.
        manager.fixedHomeId = "524901"
        manager.apply()
        assertFalse(button.visible)

        // Moving home back to the first id shows the button again.
        manager.fixedHomeId = "2643743"
        manager.apply()
        assertTrue(button.visible)
        // Runs whatever the home changes left posted on the main thread before the test ends.
        ShadowLooper.idleMainLooper()
    }
}
