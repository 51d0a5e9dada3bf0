/*
 * Shows a weather icon drawn from an array of texture regions. It combines a main image chosen by
 * icon index with a cloud overlay, used for precipitation icons, whose texture depends on whether
 * the icon is a thunderstorm. updateFromWeather picks the index through the host icon manager,
 * applies it, then sets the precipitation chance. That chance drives the alpha of both images
 * through WeatherIcon.computePrecipitationChanceAlpha. Images are created once and then
 * retextured, and the sprite's size follows the main image.
 */
package weather.icon

import yo.host.YoHost as AppHost
import report.ErrorReporter
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.TextureRegion
import ui.UiContainer
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.icon.WeatherIcon

class WeatherIconSprite(private val subTextures: Array<TextureRegion>) : UiContainer() {
    private var mainIcon: Image? = null
    private var precipitationCloud: Image? = null
    @JvmField
    var iconIndex: Int = -1
    /**
     * A zero value is reported as an error but still stored.
     */
    var timestamp: Long = 0
        set(value) {
            field = value
            if (value == 0L) {
                ErrorReporter.report(IllegalStateException("value is 0"))
            }
        }

    private var precipitationChance: Float = Float.NaN

    val precipitationIntensity: String
        get() = WeatherIcon.findPrecipitationIntensity(iconIndex)

    private fun applyIconIndex(iconIndex: Int) {
        // An unchanged index does nothing, while an unsupported or -1 index hides the sprite and
        // returns before iconIndex is updated, so the previous index and images are kept.
        if (this.iconIndex == iconIndex) return
        visible = iconIndex != WeatherIcon.UNSUPPORTED && iconIndex != -1
        if (!visible) return
        // checked again after the visibility change
        if (this.iconIndex == iconIndex) return
        this.iconIndex = iconIndex
        val subTexture = subTextures[iconIndex]
        var main = mainIcon
        if (main == null) {
            main = Image(subTexture)
            main.setFiltering(2)
            addChild(main)
            mainIcon = main
        } else {
            main.texture = subTexture
        }
        // Alpha is reset to full here, and only precipitation icons reapply the chance-based
        // alpha, though a later setPrecipitationChance changes it for any icon.
        main.alpha = 1f
        if (WeatherIcon.isPrecipitation(iconIndex)) {
            var cloud = precipitationCloud
            if (cloud == null) {
                val subTexture2 = subTextures[WeatherIcon.PRECIPITATION_CLOUD]
                cloud = Image(subTexture2)
                cloud.setFiltering(2)
                addChild(cloud)
                precipitationCloud = cloud
            }
            // Select proper cloud type (default vs thunderstorm)
            run {
                val cloudIdx = if (iconIndex == WeatherIcon.THUNDERSTORM) WeatherIcon.THUNDERSTORM_CLOUD else WeatherIcon.PRECIPITATION_CLOUD
                cloud.texture = subTextures[cloudIdx]
            }
            cloud.visible = true
            updatePrecipitationAlpha()
        } else {
            precipitationCloud?.visible = false
        }
        setSize(main.width, main.height)
    }

    fun getPrecipitationChance(): Float {
        return precipitationChance
    }

    fun setPrecipitationChance(value: Float) {
        // NaN never equals itself, so setting NaN again still recomputes the alpha.
        if (precipitationChance == value) return
        precipitationChance = value
        updatePrecipitationAlpha()
    }

    private fun updatePrecipitationAlpha() {
        val alpha = WeatherIcon.computePrecipitationChanceAlpha(precipitationChance)
        mainIcon?.alpha = alpha
        precipitationCloud?.alpha = alpha
    }

    fun updateFromWeather(weather: MomentWeather, isNight: Boolean) {
        val iconIndex = AppHost
            .getInstance()
            .getIconManager()
            .pickForDayTime(weather, isNight)
        applyIconIndex(iconIndex)

        // The chance is NaN when the sky has no precipitation; it is set after the icon so the
        // alpha also reaches newly created images.
        setPrecipitationChance(if (weather.sky.precipitation.have()) weather.sky.precipitation.probability else Float.NaN)
    }

    fun parsePrecipitationIntensity(value: String) {
        // Derives a new frame from the current index and the intensity text, then applies it like
        // any other index.
        val iconIndex = WeatherIcon.pickFrameIndexForIntensity(this.iconIndex, value)
        applyIconIndex(iconIndex)
    }

    companion object {

    }
}
