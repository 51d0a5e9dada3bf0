/*
 * setUp builds a stage holding the named atlas images, metric units, a test moment model and an
 * Inspector whose text is grey at half alpha. Each test attaches an item to a bare parent
 * container. It then reads the item's container and calls update after each model change, so every
 * assertion reflects the model as it was at the last update.
 */
package weather.detail

import geo.EarthPosition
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
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.location.moment.testMomentModel
import yo.lib.mp.model.location.moment.place
import text.AbstractTextField
import text.TextStyle
import textfield.TextField
import units.UnitManager
import yo.lib.mp.model.location.LocationInfo
import kotlin.math.PI

/**
 * The detail items that draw from the stage's atlas: pressure with its trend arrow, wind with its
 * direction arrow, sunrise and sunset.
 */
@RunWith(RobolectricTestRunner::class)
class DetailItemsTest {
    private lateinit var model: MomentModel
    private lateinit var inspector: Inspector
    private val parent = DisplayObjectContainer()

    @Before
    fun setUp() {
        // The names are the atlas images the arrows and sun items draw with.
        val stage = StageTestSupport.stage("arrow1", "sunrise", "sunset")
        // UnitManager is global. Metric fixes the hPa and m/s texts the tests expect.
        UnitManager.setUnitSystem(UnitManager.METRIC)
        model = testMomentModel()
        inspector = Inspector(model, TextStyle("sans-serif", 20))
        stage.addChild(inspector)
        // The texts are then expected to carry 0x808080 as their multColor, and the wind arrow
        // alpha 0.5.
        inspector.setTextColor(0x808080, 0.5f)
    }

    @After
    fun tearDown() {
        TextField.defaultFontManager = null
    }

    /**
     * Only direct children that are text fields are returned, so the arrow and other images are
     * skipped.
     */
    private fun texts(panel: DisplayObjectContainer) = panel.children.filterIsInstance<AbstractTextField>()

    @Test
    fun pressureShowsValueAndTrendArrow() {
        val weather = model.weather
        weather.have = true
        weather.pressure.value = 1013.2f
        weather.pressure.trend.value = -0.8f
        val item = PressureItem()
        // Attaching puts the item's container into parent, as the next assertion checks.
        item.attach(inspector, parent)
        val group = item.getContainer() as DisplayObjectContainer
        assertTrue(group.parent === parent)
        val text = texts(group).single()
        // 1013.2 is shown without decimals.
        assertEquals("Pressure 1013 hPa", text.text)
        val arrow = group.children.last()
        assertTrue(arrow.visible)
        // A steep fall: the arrow turns 20 degrees above the right and goes red.
        val image = (arrow as app.ui.theme.Arrow).getImage()
        // Rotation is in radians: -20 × π / 180 ≈ -0.3491.
        assertEquals((-20 * PI / 180).toFloat(), image.rotation, 1e-5f)
        assertEquals(0xfc5052, image.color)
        assertEquals(0.35f, image.alpha, 1e-6f)
        assertEquals(0x808080, text.multColor)

        // No trend given: no arrow, and the arrow takes the text's colour.
        weather.pressure.trend.clear()
        item.update()
        assertFalse(arrow.visible)
        assertEquals(0x808080, image.color)

        // Any error text replaces the value with "?" on the next update.
        weather.pressure.error = "not provided"
        item.update()
        assertEquals("Pressure ?", text.text)
        // Detaching takes the container back out of parent.
        item.detach()
        assertTrue(group.parent == null)
    }

    @Test
    fun windShowsSpeedRangeDirectionAndArrow() {
        val wind = model.weather.wind
        model.weather.have = true
        wind.error = null
        // Speed 5 and gusts 9 give the range "5-9". Direction 90 gives "E" and an arrow rotation
        // of π / 2 ≈ 1.5708.
        wind.speed.value = 5f
        wind.gustsSpeed.value = 9f
        wind.direction.value = 90f
        val item = WindItem()
        item.attach(inspector, parent)
        val panel = item.getContainer() as WindPanel
        assertEquals("5-9", panel.getSpeedText().text)
        assertEquals("m/s", panel.getDirectionText().text)
        assertEquals("E", panel.getLabelText().text)
        assertTrue(panel.getArrow().visible)
        assertEquals((PI / 2).toFloat(), panel.getArrow().getImage().rotation, 1e-5f)
        assertEquals(0xffffff, panel.getArrow().getImage().color)
        assertEquals(0.5f, panel.getArrow().getImage().alpha)

        // A variable direction: no arrow, speed and unit move into the direction text.
        wind.direction.variable = true
        item.update()
        assertFalse(panel.getArrow().visible)
        assertFalse(panel.getSpeedText().visible)
        assertEquals("5-9 m/s", panel.getDirectionText().text)
        assertEquals("Variable", panel.getLabelText().text)

        // No direction given: the speed and its unit, no direction and no arrow.
        wind.direction.variable = false
        wind.direction.value = Float.NaN
        item.update()
        assertFalse(panel.getArrow().visible)
        assertEquals("5-9", panel.getSpeedText().text)
        assertEquals("m/s", panel.getDirectionText().text)
        assertEquals("", panel.getLabelText().text)

        // Calm takes over the label and hides the direction text while the direction is still NaN.
        wind.speed.calm = true
        item.update()
        assertEquals("Calm", panel.getLabelText().text)
        assertFalse(panel.getDirectionText().visible)

        // An error hides the label and the arrow on the next update.
        wind.error = "not provided"
        item.update()
        assertFalse(panel.getLabelText().visible)
        assertFalse(panel.getArrow().visible)
    }

    /**
     * timeZone is an hour offset, 1f in both cases below. gmt is in milliseconds.
     */
    private fun place(latitude: Double, longitude: Double, gmt: Long, timeZone: Float) {
        model.place(LocationInfo(null).apply { serverInfo.earthPosition = EarthPosition(latitude, longitude) })
        model.moment.timeZone = timeZone
        model.moment.gmt = gmt
    }

    @Test
    fun detachingAnItemThatWasNeverAttachedLeavesItDetached() {
        val provider = ProviderItem()
        // Detaching an item that was never attached must neither throw nor mark it attached.
        provider.detach()
        assertFalse(provider.isAttached)
    }

    @Test
    fun sunriseAndSunsetInLocalTime() {
        // Oxford at midsummer, noon BST.
        place(51.75, -1.26, 1718967600000L, 1f)
        val sunrise = SunriseItem()
        val sunset = SunsetItem()
        sunrise.attach(inspector, parent)
        sunset.attach(inspector, parent)
        val riseText = texts(sunrise.getContainer() as DisplayObjectContainer).single()
        val setText = texts(sunset.getContainer() as DisplayObjectContainer).single()
        // Local times are shown as hours without a leading zero, then two-digit minutes.
        assertEquals("4:47", riseText.text)
        assertEquals("21:28", setText.text)
        assertEquals(0x808080, riseText.multColor)

        // Tromsø at midwinter: the sun does not rise.
        place(69.65, 18.96, 1734782400000L, 1f)
        // update re-reads the new place and moment; the items are not attached again.
        sunrise.update()
        sunset.update()
        assertEquals("absent", riseText.text)
        assertEquals("absent", setText.text)
    }
}
