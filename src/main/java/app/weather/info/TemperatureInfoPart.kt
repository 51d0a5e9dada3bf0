/*
 * Shows the current temperature in one text field using the button's temperature font. update
 * rewrites the text from the moment model's weather and recolors it, while refresh only reapplies
 * color and alpha.
 */
package app.weather.info

import rs.lib.mp.pixi.DisplayObject
import text.TextFieldFactory
import yo.lib.mp.model.weather.WeatherUtil

class TemperatureInfoPart : InfoPart() {
    /**
     * Created on first access, which attach reaches only after the inspector is set.
     */
    private val text by lazy {
        TextFieldFactory.createDefaultTextField(inspector.getTemperatureFontStyle())
    }

    override fun build() {
    }

    override fun release() {
    }

    override fun getView(): DisplayObject {
        return text
    }

    override fun refresh() {
        applyColors()
    }

    override fun update() {
        val temperatureText = WeatherUtil.formatTemperature(inspector.momentModel.weather, false, false)
        text.text = temperatureText
        applyColors()
    }

    private fun applyColors() {
        text.multColor = inspector.getTextColor()
        text.alpha = inspector.getTextAlpha()
    }
}
