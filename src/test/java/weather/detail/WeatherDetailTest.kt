/*
 * Checks the weather detail texts and the WeatherUtil formatters against a moment weather model.
 * setUp sets up the global state these formatters read, before any of them is called: the test
 * thread becomes the main thread controller, the application context and a default font manager
 * are set, and units start metric. Each test fills a weather object, calls an item or a formatter,
 * and compares the string it gets. tearDown resets the shared statics, because a test that
 * switches to US units would otherwise pass them on to the next test.
 */
package weather.detail

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import font.AndroidFontManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import textfield.TextField
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.model.location.moment.testMomentModel
import text.TextStyle
import units.UnitManager
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.WeatherUtil

@RunWith(RobolectricTestRunner::class)
class WeatherDetailTest {
    @Before
    fun setUp() {
        // Code that checks whether it runs on the main thread compares against this controller, so
        // the test thread is assigned to it before anything else is built.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        // TextField reads this static when the UV item creates its text; tearDown clears it again.
        TextField.defaultFontManager = AndroidFontManager(MpPixiRenderer())
        UnitManager.setUnitSystem(UnitManager.METRIC)
    }

    @After
    fun tearDown() {
        TextField.defaultFontManager = null
        UnitManager.setUnitSystem(UnitManager.METRIC)
    }

    @Test
    fun uvIndexItemShowsTheIndexAndHidesWithoutIt() {
        val model = testMomentModel()
        val inspector = Inspector(model, TextStyle("sans-serif", 20))
        inspector.setTextColor(0x808080, 0.5f)
        val parent = DisplayObjectContainer()
        // have marks the weather as present; while it is false the formatters answer "?" even with
        // values stored.
        model.weather.have = true
        model.weather.ultraVioletIndex.value = 6f
        val item = UvIndexItem()
        // attach adds the item's text to parent and gives it the inspector's colour and alpha, as
        // the next asserts check.
        item.attach(inspector, parent)
        val text = item.getText()
        assertTrue(text.parent === parent)
        assertEquals("UV index 6.0", text.text)
        assertEquals(0x808080, text.multColor)
        assertEquals(0.5f, text.alpha)

        // After the index is cleared, update hides the text and sets it to "?" instead of keeping
        // "6.0".
        model.weather.ultraVioletIndex.clear()
        item.update()
        assertFalse(text.visible)
        assertEquals("?", text.text)
        // detach takes the text off its parent.
        item.detach()
        assertTrue(text.parent == null)
    }

    @Test
    fun pressureValueAndTrend() {
        val w = MomentWeather()
        w.pressure.value = 1013.2f
        assertEquals("?", WeatherUtil.formatPressureValue(w))
        w.have = true
        // 1013.2 hPa is rounded to a whole 1013 in metric.
        assertEquals("1013 hPa", WeatherUtil.formatPressureValue(w))
        // No trend given: NaN, and the arrow stays hidden.
        assertTrue(WeatherUtil.selectTrend(w).isNaN())
        w.pressure.trend.value = -0.8f
        assertEquals(-0.8f, WeatherUtil.selectTrend(w))
        UnitManager.setUnitSystem(UnitManager.US)
        // The same stored value is shown in inches of mercury once the unit system is US: 1013.2
        // hPa is about 29.92 inHg.
        assertEquals("29.92 inHg", WeatherUtil.formatPressureValue(w))
    }

    @Test
    fun windDirectionIsTheNearestOfSixteenPoints() {
        // The points are 22.5° apart, so 355° is 5° from north and 20° is 2.5° from NNE at 22.5°.
        // Passing true as the second argument gives short names and false gives full words; the
        // third argument adds the degrees.
        assertEquals("N", WeatherUtil.formatWindDirection(355f, true, false))
        assertEquals("NNE", WeatherUtil.formatWindDirection(20f, true, false))
        // -45° wraps to 315°, which is NW, and the degree value is added after it.
        assertEquals("NW 315°", WeatherUtil.formatWindDirection(-45f, true, true))
        assertEquals("Southwest", WeatherUtil.formatWindDirection(225f, false, false))
    }

    @Test
    fun temperatureAndVisibilityFollowTheUnitSystem() {
        val w = MomentWeather()
        w.have = true
        w.temperature.value = -2.6f
        w.visibility.value = 2500f
        // -2.6 rounds to -3, with no sign or unit letter when both flags are false; 2500 m reads
        // as 2.5 km.
        assertEquals("-3°", WeatherUtil.formatTemperature(w, false, false))
        assertEquals("Visibility 2.5 km", WeatherUtil.formatVisibility(w))
        w.temperature.value = 21f
        UnitManager.setUnitSystem(UnitManager.US)
        // 21 °C is 69.8 °F, so with both flags true it shows as +70°F, gaining a sign and a unit
        // letter. 2500 m is about 1.55 mi, shown as 1.6 mi.
        assertEquals("+70°F", WeatherUtil.formatTemperature(w, true, true))
        assertEquals("Visibility 1.6 mi", WeatherUtil.formatVisibility(w))
        // With have cleared, the formatter answers "?" whatever value is stored.
        w.have = false
        assertEquals("?", WeatherUtil.formatTemperature(w, false, false))
    }
}
