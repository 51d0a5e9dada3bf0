/*
 * Text item showing the localized Water label with the swimming temperature, hidden when the
 * weather has no data or no provided water temperature.
 */
package weather.detail

import i18n.Localizer
import text.AbstractTextField
import yo.lib.mp.model.weather.WeatherUtil

internal class WaterItem : TextItem() {

    private val textLazy = lazy {
        inspector.getTextField("[water]")
    }

    private val textField by textLazy

    override fun getText(): AbstractTextField = textField

    /**
     * Visibility is set first because formatValue returns "?" when the field is hidden.
     */
    override fun update() {
        val weather = inspector.model.weather
        val provided = weather.have && weather.water.swimmingTemperature.isProvided()
        textField.visible = provided
        super.update()
    }

    override fun formatValue(): String {
        if (!textField.visible) return "?"
        val weather = inspector.model.weather
        val temp = weather.water.swimmingTemperature
        return Localizer.localize("Water") + " " + WeatherUtil.formatTemperature(weather, temp, false, false)
    }
}
