package app.weather.info

import android.os.Handler
import android.os.Looper
import app.YoApp
import app.ui.theme.WindArrow
import app.util.AppContext
import font.AndroidFontManager
import i7.AtlasInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.DynamicTexture
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.location.moment.testMomentModel
import text.AbstractTextField
import text.TextStyle
import textfield.TextField
import units.UnitManager
import yo.lib.mp.gl.core.YoStage
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class WindInfoPartTest {
    private val model = testMomentModel()

    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        val renderer = MpPixiRenderer()
        TextField.defaultFontManager = AndroidFontManager(renderer).apply {
            setTexture(DynamicTexture(TextureAtlas("fonts", renderer.textureManager, 256, 256, 4, 0, 0), 0))
        }
        UnitManager.setUnitSystem(UnitManager.METRIC)
        val regions = listOf(AtlasInfo.Region("arrow1", "0", "0", "16", "16"))
        val atlas = AtlasRegions(TextureAtlas("ui", renderer.textureManager, 16, 16, 4, 0, 0), AtlasInfo(regions), 0)
        YoApp(YoStage(renderer, atlas, 2f).atlas)
    }

    @After
    fun tearDown() {
        TextField.defaultFontManager = null
    }

    @Test
    fun showsSpeedWithGustsArrowAndDirection() {
        val weather = model.weather
        weather.have = true
        weather.wind.error = null
        weather.wind.speed.value = 5f
        weather.wind.gustsSpeed.value = 9f
        weather.wind.direction.value = 90f
        val style = TextStyle("sans-serif", 20)
        val inspector = GeoLocationButton(model, style, style)
        inspector.setTextColor(0x808080, 0.5f)
        val parent = DisplayObjectContainer()
        val part = WindInfoPart()
        part.attach(inspector, parent)
        val view = part.getView() as DisplayObjectContainer
        assertTrue(view.parent === parent)
        val (txt, stateTxt) = view.children.filterIsInstance<AbstractTextField>()
        val arrow = view.children.filterIsInstance<WindArrow>().single()
        assertEquals("5-9 m/s", txt.text)
        assertEquals("E", stateTxt.text)
        assertTrue(arrow.visible)
        assertEquals((PI / 2).toFloat(), arrow.rotation, 1e-5f)
        assertEquals(0x808080, txt.multColor)
        assertEquals(0.5f, arrow.getImage().alpha)

        // A variable direction: the label and the word, no arrow and no direction text.
        weather.wind.direction.variable = true
        part.update()
        assertEquals("Wind  5-9 m/s variable", txt.text)
        assertFalse(arrow.visible)
        assertFalse(stateTxt.visible)

        // Not provided: the label with the mark, no arrow.
        weather.wind.error = "notProvided"
        part.update()
        assertEquals("Wind:  ?", txt.text)
        assertFalse(arrow.visible)

        weather.have = false
        part.update()
        assertFalse(view.visible)
    }
}
