/*
 * Reads an interval's temperature as a boxed Float and returns null instead of NaN, so callers can
 * test for a missing value.
 */
package weather;

import yo.lib.mp.model.weather.WeatherInterval;
import yo.lib.mp.model.yodata.YoNumber;

public abstract class WeatherIntervals {

    public static final Float getTemperature(WeatherInterval weatherInterval) {
        return readTemperature(weatherInterval);
    }

    private static final Float readTemperature(WeatherInterval weatherInterval) {
        YoNumber temperature = weatherInterval.getWeather().temperature;
        if (temperature.isNan()) return null;
        return temperature.getValue();
    }
}
