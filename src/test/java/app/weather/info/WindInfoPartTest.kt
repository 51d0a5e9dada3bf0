/*
 * Checks the wind part of the weather info panel. WindInfoPart attaches its view to a parent
 * through a GeoLocationButton named inspector. Each update redraws the speed text, the direction
 * text and the wind arrow from the moment model's weather. Setup builds a test stage with an
 * arrow1 texture, switches to metric units and creates YoApp over the stage atlas; tearDown clears
 * TextField's default font manager so it does not carry into other tests. The tests change the
 * weather fields in place and call update to see the text and visibility follow.
 */
package app.weather.info

import app.YoApp
import app.ui.theme.WindArrow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.host.StageTestSupport
import yo.lib.mp.model.location.moment.testMomentModel
import text.AbstractTextField
import text.TextStyle
import textfield.TextField
import units.UnitManager
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class WindInfoPartTest {
    /**
     * The inspector is built over this model, and the tests change its weather in place before
     * each update.
     */
    private val model = testMomentModel()

    @Before
    fun setUp() {
        val stage = StageTestSupport.stage("arrow1")
        // Metric units make speeds read in m/s.
        UnitManager.setUnitSystem(UnitManager.METRIC)
        YoApp(stage.atlas)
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
        // The color 0x808080 at alpha 0.5 reaches the text as its multColor and the arrow image as
        // its alpha.
        inspector.setTextColor(0x808080, 0.5f)
        val parent = DisplayObjectContainer()
        val part = WindInfoPart()
        part.attach(inspector, parent)
        val view = part.getView() as DisplayObjectContainer
        assertTrue(view.parent === parent)
        // In child order, the first two text fields are the speed text and the direction text.
        val (txt, stateTxt) = view.children.filterIsInstance<AbstractTextField>()
        val arrow = view.children.filterIsInstance<WindArrow>().single()
        // A speed of 5 with gusts of 9 reads "5-9 m/s", and a direction of 90 degrees reads "E".
        assertEquals("5-9 m/s", txt.text)
        assertEquals("E", stateTxt.text)
        assertTrue(arrow.visible)
        // 90 degrees turns the arrow by PI/2 radians.
        assertEquals((PI / 2).toFloat(), arrow.getImage().rotation, 1e-5f)
        assertEquals(0x808080, txt.multColor)
        assertEquals(0.5f, arrow.getImage().alpha)

        // A variable direction: the label and the word, no arrow and no direction text.
        weather.wind.direction.variable = true
        part.update()
        assertEquals("Wind  5-9 m/s variable", txt.text)
        assertFalse(arrow.visible)
        assertFalse(stateTxt.visible)

        // No direction given: the label and the speed, no arrow and no direction text.
        weather.wind.direction.variable = false
        // NaN stands for no direction given.
        weather.wind.direction.value = Float.NaN
        part.update()
        assertEquals("Wind  5-9 m/s", txt.text)
        assertFalse(arrow.visible)
        assertFalse(stateTxt.visible)

        // Not provided: the label with the mark, no arrow.
        weather.wind.error = "notProvided"
        part.update()
        assertEquals("Wind:  ?", txt.text)
        assertFalse(arrow.visible)

        // With no weather at all, the whole view hides.
        weather.have = false
        part.update()
        assertFalse(view.visible)
    }

    @Test
    fun calmOrErrorAfterADirectionHidesTheDirection() {
        val weather = model.weather
        weather.have = true
        weather.wind.error = null
        weather.wind.speed.value = 5f
        weather.wind.direction.value = 90f
        val style = TextStyle("sans-serif", 20)
        val part = WindInfoPart()
        part.attach(GeoLocationButton(model, style, style), DisplayObjectContainer())
        val view = part.getView() as DisplayObjectContainer
        val (txt, stateTxt) = view.children.filterIsInstance<AbstractTextField>()
        val arrow = view.children.filterIsInstance<WindArrow>().single()
        assertTrue(stateTxt.visible)
        assertEquals("E", stateTxt.text)

        // Calm replaces the speed with the word and hides both the arrow and the direction text,
        // although the direction is still 90.
        weather.wind.speed.calm = true
        part.update()
        assertEquals("Wind:  Calm", txt.text)
        assertFalse(arrow.visible)
        assertFalse(stateTxt.visible)

        // Turning calm off brings the direction text back, because the direction is still set.
        weather.wind.speed.calm = false
        part.update()
        assertTrue(stateTxt.visible)
        // An error set afterwards hides the direction text again.
        weather.wind.error = "notProvided"
        part.update()
        assertEquals("Wind:  ?", txt.text)
        assertFalse(stateTxt.visible)
    }
}
