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
}
