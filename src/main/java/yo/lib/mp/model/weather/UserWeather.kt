/*
 * Tracks the weather the user reported and signals each change. The companion lists the ids a user
 * can report, names them through Localizer, and checks a report against a provider's
 * MomentWeather.
 */
package yo.lib.mp.model.weather

import i18n.Localizer
import rs.lib.mp.event.Signal

/**
 * The weather the user reported for the current place; [onChange] tells of each change.
 */
class UserWeather {
    val onChange = Signal<UserWeather>()

    var weatherId: String? = null
        set(value) {
            // Setting the current id again dispatches nothing. Null clears the report and is
            // dispatched like any other change.
            if (field == value) return
            field = value
            onChange.dispatch(this)
        }

    companion object {
        /**
         * The weathers a user can report, by id.
         */
        @JvmField
        val IDS = listOf("clear", "partlyCloudy", "overcast", "rain", "snow", "thunderstorm")

        @JvmStatic
        fun getDescriptionForId(id: String): String {
            // Only ids from IDS are accepted; any other id throws IllegalArgumentException.
            return when (id) {
                "clear" -> Localizer.get("Clear")
                "partlyCloudy" -> Localizer.get("Partly cloudy")
                "overcast" -> Localizer.get("Overcast")
                "rain" -> Localizer.get("Rain")
                "snow" -> Localizer.get("Snow")
                "thunderstorm" -> Localizer.get("Thunderstorm")
                else -> throw IllegalArgumentException("Unexpected user weather id $id")
            }
        }

        /**
         * Whether the reported weather [id] agrees with the weather the provider gave.
         */
        @JvmStatic
        fun isIdMatchingWeather(id: String, weather: MomentWeather): Boolean {
            val sky = weather.sky
            val precipitation = sky.precipitation
            // Rain and snow need only the matching precipitation mode. The three cloud ids also
            // need nothing falling: "clear" matches clouds "fair" with mode "no" but not with mode
            // "rain". A thunderstorm chance of 0.5 or more matches "thunderstorm". Unknown ids
            // give false rather than throwing.
            return when (id) {
                "thunderstorm" -> sky.thunderstorm.value >= 0.5f
                "rain", "snow" -> precipitation.mode.value == id
                "clear" -> !precipitation.have() && (sky.clouds.value == "clear" || sky.clouds.value == "fair")
                "partlyCloudy" -> !precipitation.have() && (sky.clouds.value == "partlyCloudy" || sky.clouds.value == "mostlyCloudy")
                "overcast" -> !precipitation.have() && sky.clouds.value == "overcast"
                else -> false
            }
        }
    }
}
