package yo.lib.mp.model.weather

import yo.lib.mp.model.yodata.YoNumber

/**
 * Pressure in hPa and how it changes.
 */
class WeatherPressure : YoNumber() {
    /**
     * Change in hPa per hour, positive while rising; NaN when not known.
     */
    @JvmField
    val trend = YoNumber()
}
