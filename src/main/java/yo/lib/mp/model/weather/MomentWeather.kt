package yo.lib.mp.model.weather

import yo.lib.mp.model.yodata.YoNumber

/**
 * The weather at one moment.
 */
class MomentWeather {
    /**
     * Whether weather for the moment is known at all.
     */
    @JvmField
    var have = false

    @JvmField
    val temperature = YoNumber()

    @JvmField
    val sky = WeatherSky()

    @JvmField
    val wind = WeatherWind()

    /**
     * Pressure in hPa.
     */
    @JvmField
    val pressure = WeatherPressure()

    @JvmField
    val ultraVioletIndex = YoNumber()

    /**
     * Visibility in metres.
     */
    @JvmField
    val visibility = YoNumber()

    @JvmField
    val water = WeatherWater()

    /**
     * Id of the provider the weather came from.
     */
    @JvmField
    var providerId: String? = null

    /**
     * Where the provider shows this weather on its own site.
     */
    @JvmField
    var link: Link? = null

    /**
     * Set when the provider's weather stands in for the reports of the location's weather station.
     */
    @JvmField
    var substituted = false

    fun isSubstituted(): Boolean = substituted

    class Link(@JvmField val url: String?)
}
