/*
 * Holds one moment's weather as a set of value objects that readJson refills from the server JSON.
 * Display code such as WeatherUtil checks have and each value's provided state before showing
 * anything. readJson writes every weather value on each call but leaves providerId, link,
 * substituted and updateTime as they were.
 */
package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.json.JsonUtil
import yo.lib.mp.model.yodata.YoDate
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

    /**
     * When the weather was downloaded; 0 while none is.
     */
    @JvmField
    val updateTime = YoDate()

    fun isSubstituted(): Boolean = substituted

    /**
     * Takes the weather from its JSON, each value an object with "value", e.g.
     * {"temperature": {"value": "12.5"}, "sky": {"clouds": {"value": "fair"}, "precipitation":
     * {"mode": "rain", "intensity": "light"}}}; null leaves no weather known.
     */
    fun readJson(jo: JsonObject?) {
        // have only records whether an object came in. A value missing inside the object is left
        // to that value's reflectJson.
        have = jo != null
        temperature.reflectJson(JsonHelper.getObject(jo, "temperature"))
        // Slash paths reach nested objects, so "sky/clouds" is the clouds object inside sky.
        sky.clouds.reflectJson(JsonHelper.getObject(jo, "sky/clouds"))
        // Must follow the clouds read. A loaded moment is either fully overcast (1) or not
        // overcast at all (0), never part way.
        sky.overcastTransitionPhase = if (sky.clouds.value == "overcast") 1f else 0f
        // Mode and intensity are plain strings in the JSON, not objects with "value".
        sky.precipitation.mode.value = JsonHelper.getString(jo, "sky/precipitation/mode")
        sky.precipitation.intensity.value = JsonHelper.getString(jo, "sky/precipitation/intensity")
        // The probability sits beside mode and intensity in the precipitation object.
        sky.precipitation.probability = JsonUtil.getFloat(JsonHelper.getObject(jo, "sky/precipitation"), "probability")
        sky.thunderstorm.reflectJson(JsonHelper.getObject(jo, "sky/thunderstorm"))
        wind.speed.reflectJson(JsonHelper.getObject(jo, "wind/speed"))
        // the wind is not known while its speed is not
        wind.error = wind.speed.error
        wind.gustsSpeed.reflectJson(JsonHelper.getObject(jo, "wind/gusts"))
        wind.direction.reflectJson(JsonHelper.getObject(jo, "wind/direction"))
        pressure.reflectJson(JsonHelper.getObject(jo, "pressure"))
        // The trend is a child of the pressure object and is read after pressure itself.
        pressure.trend.reflectJson(JsonHelper.getObject(jo, "pressure/trend"))
        ultraVioletIndex.reflectJson(JsonHelper.getObject(jo, "uvIndex"))
        visibility.reflectJson(JsonHelper.getObject(jo, "visibility"))
        water.swimmingTemperature.reflectJson(JsonHelper.getObject(jo, "water/temperature"))
    }

    class Link(@JvmField val url: String?)
}
