package yo.lib.mp.model.weather

import yo.lib.mp.model.yodata.YoNumber

/**
 * Water of the place.
 */
class WeatherWater {
    /**
     * Temperature of the water to swim in, in Celsius.
     */
    @JvmField
    val swimmingTemperature = YoNumber()
}
