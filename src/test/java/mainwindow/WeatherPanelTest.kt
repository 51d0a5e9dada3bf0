/*
 * Sets the moment's weather and formats its temperature with WeatherUtil, then waits until that
 * exact text appears among the text fields of both the summary and the inspector. It then checks
 * that the screen has exactly three buttons, all on stage, the first of them with a Skin.
 */
package mainwindow

import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import p7.Skin
import rs.lib.mp.pixi.DisplayObjectContainer
import text.AbstractTextField
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.weather.WeatherUtil

/**
 * After the start the weather panel shows the temperature of the moment's weather in its summary
 * and its details, and the radar, report-weather and set-home buttons stand on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.WeatherPanel"])
class WeatherPanelTest {
    /**
     * Only direct children are read; text fields nested deeper are not found.
     */
    private fun texts(container: DisplayObjectContainer): List<String> =
        container.children.filterIsInstance<AbstractTextField>().map { it.text }

    @Test
    fun panelShowsTheTemperatureOfTheMomentsWeather() {
        val fragment = ScreenTestSupport.start()
        val screen = fragment.win.scene.screen
        val model = fragment.win.model.momentModel
        // the moment's weather is set here as a weather load would, and the model tells of it
        model.weather.have = true
        model.weather.temperature.value = 21f
        model.weather.wind.speed.value = 3f
        model.weather.wind.direction.value = 90f
        model.weather.pressure.value = 1013f
        model.apply()

        // The expected text comes from the formatter itself with both flags false, so the test
        // does not hard-code a format.
        val expected = WeatherUtil.formatTemperature(model.weather, false, false)
        // Ruling out a lone question mark makes sure a real temperature is looked for rather than
        // a placeholder.
        assertNotEquals("?", expected)
        val panel = screen.weatherPanel
        // Both places must show the text before the wait ends.
        HostTestSupport.idleUntil { expected in texts(panel.summary) && expected in texts(panel.inspector) }
        assertTrue(screen.buttons.size == 3 && screen.buttons.all { it.isOnStage })
        assertTrue(screen.buttons[0].getSkin() is Skin)
    }
}
