package yo.lib.mp.model.weather

import rs.lib.mp.event.Signal

/**
 * The weather the user reported for the current place; [onChange] tells of each change.
 */
class UserWeather {
    val onChange = Signal<UserWeather>()

    var weatherId: String? = null
        set(value) {
            if (field == value) return
            field = value
            onChange.dispatch(this)
        }
}
