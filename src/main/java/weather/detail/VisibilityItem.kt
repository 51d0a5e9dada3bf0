/*
 * Text item showing the visibility distance as WeatherUtil formats it from the model's weather, in
 * the inspector's [visibility] text field.
 */
package weather.detail

import text.AbstractTextField
import yo.lib.mp.model.weather.WeatherUtil

class VisibilityItem : TextItem() {
    private val textLazy = lazy { inspector.getTextField("[visibility]") }
    private val textField by textLazy
    override fun getText(): AbstractTextField = textField

    override fun formatValue(): String {
        val weather = inspector.model.weather
        return WeatherUtil.formatVisibility(weather)
    }
}
