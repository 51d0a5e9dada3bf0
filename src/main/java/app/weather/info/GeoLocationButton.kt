/*
 * Bundles the moment model with the text and temperature styles and a shared text colour. The
 * parts that render read these values through the getters. setTextColor changes colour and alpha
 * together, so the two never disagree.
 */
package app.weather.info

import yo.lib.mp.model.location.moment.MomentModel
import text.TextStyle

/**
 * What the info parts show the weather of and the text styles and colours they show it in.
 */
class GeoLocationButton(
    val momentModel: MomentModel,
    private var textFontStyle: TextStyle,
    private var temperatureFontStyle: TextStyle,
) {
    /**
     * White at full alpha until setTextColor replaces both values.
     */
    private var textColor = 0xffffff
    private var textAlpha = 1f

    fun getTextFontStyle(): TextStyle = textFontStyle

    /**
     * The larger style the temperature is shown in.
     */
    fun getTemperatureFontStyle(): TextStyle = temperatureFontStyle

    fun getTextColor(): Int = textColor

    fun getTextAlpha(): Float = textAlpha

    /**
     * Colour and alpha of the texts; parts take them on their next update or refresh.
     */
    fun setTextColor(color: Int, alpha: Float) {
        textColor = color
        textAlpha = alpha
    }
}
