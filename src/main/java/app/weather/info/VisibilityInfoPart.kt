/*
 * Shows formatted visibility in one text field, visible whenever the moment's weather is present.
 * update rewrites the text and the colors, while refresh only recolors.
 */
package app.weather.info

import rs.lib.mp.pixi.DisplayObject
import text.TextFieldFactory
import yo.lib.mp.model.weather.WeatherUtil

class VisibilityInfoPart : InfoPart() {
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
        // No separate provided check is made here. Output for missing values is left to
        // WeatherUtil.formatVisibility.
        val isVisible = weather.have

        text.visible = isVisible
        if (isVisible) {
            val visibility = WeatherUtil.formatVisibility(weather)
            text.text = visibility
        }
        applyColors()
    }

    private fun applyColors() {
        text.multColor = inspector.getTextColor()
        text.alpha = inspector.getTextAlpha()
    }
}
