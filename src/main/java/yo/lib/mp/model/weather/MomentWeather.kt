package yo.lib.mp.model.weather

import yo.lib.mp.model.yodata.YoNumber

/**
 * The weather at one moment.
 */
class MomentWeather {
    @JvmField
    val temperature = YoNumber()

    @JvmField
    val sky = WeatherSky()
}
