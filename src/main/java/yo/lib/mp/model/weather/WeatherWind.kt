/*
 * Describes a moment's wind: a speed that may be flagged calm, a gust speed, a direction that may
 * be flagged variable, and an error text when the wind is unknown.
 */
package yo.lib.mp.model.weather

import yo.lib.mp.model.yodata.YoNumber

/**
 * The wind of a moment's weather; speeds in m/s, direction in degrees it blows from.
 */
class WeatherWind {
    /**
     * Why the wind is not known, or null.
     */
    @JvmField
    var error: String? = null

    @JvmField
    val speed = WindSpeed()

    @JvmField
    val gustsSpeed = YoNumber()

    @JvmField
    val direction = WindDirection()

    /**
     * Joins every part, the error included, into one line of text.
     */
    override fun toString(): String = "speed=$speed, gusts=$gustsSpeed, direction=$direction, error=$error"
}

class WindSpeed : YoNumber() {
    /**
     * No wind to speak of.
     */
    @JvmField
    var calm = false
}

class WindDirection : YoNumber() {
    /**
     * The wind keeps changing direction, so value means nothing.
     */
    @JvmField
    var variable = false
}
