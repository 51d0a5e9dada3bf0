/*
 * Shows the localized word for water, followed by the swimming temperature formatted with the
 * weather, in one text field. update hides it when weather is absent or the swimming temperature
 * is not provided, and refresh only recolors.
 */
package app.weather.info

import rs.lib.mp.pixi.DisplayObject
import i18n.Localizer
import text.TextFieldFactory
import yo.lib.mp.model.weather.WeatherUtil

class WaterTemperatureInfoPart : InfoPart() {
    private val text by lazy {
        TextFieldFactory.createDefaultTextField(inspector.getTextFontStyle()).apply {
            alignment = 0
        }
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
        val weather = inspector.momentModel.weather
        val waterTemp = weather.water.swimmingTemperature
        val isVisible = weather.have && waterTemp.isProvided()

        // The text is set before visibility here. A hidden field keeps its last text.
        if (isVisible) {
            val temp = Localizer.translate("Water") + " " +
                    WeatherUtil.formatTemperature(weather, waterTemp, false, false)
            text.text = temp
        }
        text.visible = isVisible
        applyColors()
    }

    private fun applyColors() {
        text.multColor = inspector.getTextColor()
        text.alpha = inspector.getTextAlpha()
    }
}
