package yo.lib.mp.model.options

/**
 * What the user did with weather reports.
 */
object UserWeatherOptions : OptionsSection("userWeather") {
    /**
     * Weather reports the user sent.
     */
    var reportCount: Long
        get() = getLong("reportCount", 0L)
        set(value) = setLong("reportCount", value)
}
