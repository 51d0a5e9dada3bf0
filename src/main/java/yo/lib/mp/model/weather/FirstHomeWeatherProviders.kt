/*
 * Keeps a map from request id to provider id for the first home location. The constructor fills it
 * from JSON text and buildFromJson from a parsed object; writeJson copies it into a JSON map.
 */
package yo.lib.mp.model.weather

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * The weather providers that came with the first home location: for each request id ("current",
 * "forecast") the provider id. [weatherProviders] is their JSON object text, e.g.
 * {"current":"metar","forecast":"foreca"}; null or text that is no JSON object gives none.
 */
class FirstHomeWeatherProviders(val manager: WeatherManager, weatherProviders: String?) {
    /**
     * Insertion order makes writeJson emit keys in the order they were read.
     */
    private val providers = LinkedHashMap<String, String>()

    init {
        if (weatherProviders != null) {
            val jo = try {
                JsonUtil.parseObject(weatherProviders)
            } catch (e: IllegalArgumentException) {
                null
            }
            read(jo)
        }
    }

    fun getProvider(requestId: String): String? = providers[requestId]

    fun writeJson(data: MutableMap<String, JsonElement>) {
        for ((requestId, providerId) in providers) {
            JsonUtil.putString(data, requestId, providerId)
        }
    }

    private fun read(jo: JsonObject?) {
        if (jo == null) return
        for (key in jo.keys) {
            val value = JsonUtil.getString(jo, key)
            // Empty ids are dropped. {"current":"metar","forecast":""} keeps only current, so
            // getProvider("forecast") gives null.
            if (value != null && value != "") providers[key] = value
        }
    }

    companion object {
        /**
         * Null when there is no stored object.
         */
        fun buildFromJson(manager: WeatherManager, jo: JsonObject?): FirstHomeWeatherProviders? {
            if (jo == null) return null
            val result = FirstHomeWeatherProviders(manager, null)
            result.read(jo)
            return result
        }
    }
}
