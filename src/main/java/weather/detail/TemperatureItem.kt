/*
 * Text item showing the current temperature as WeatherUtil formats it with both flags false, in a
 * default text field created under the inspector's text parent.
 */
package weather.detail

import text.AbstractTextField
import text.TextFieldFactory
import yo.lib.mp.model.weather.WeatherUtil

internal class TemperatureItem : TextItem() {

    private val textLazy = lazy {
        TextFieldFactory.createDefaultTextField(inspector.getTextParent())
    }

    private val textField by textLazy

    override fun getText(): AbstractTextField = textField

    override fun formatValue(): String {
        val weather = inspector.model.weather
        return WeatherUtil.formatTemperature(weather, false, false)
    }
}
