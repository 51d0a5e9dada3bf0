package yo.lib.mp.model.weather

/**
 * The weather for the time from [start] to [end], in milliseconds.
 */
class WeatherInterval(val start: Long, val end: Long, val weather: MomentWeather)
