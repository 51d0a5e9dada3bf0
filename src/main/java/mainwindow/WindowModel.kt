package mainwindow

import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.weather.MomentWeather

/**
 * What the main window shows: its location and the moment there, with the weather of that moment.
 */
class WindowModel(locationManager: LocationManager) {
    @JvmField
    val location = Location(locationManager, "main")

    @JvmField
    val momentModel = WindowMomentModel(location)

    fun getLocation(): Location = location

    fun dispose() {
        location.dispose()
    }
}

/**
 * The moment shown for the window's location and the weather at it.
 */
class WindowMomentModel(@JvmField val location: Location) {
    /**
     * The moment, place and weather the screen's panels show.
     */
    @JvmField
    val skyMomentModel = skymodel.MomentModel()

    @JvmField
    val moment: Moment = skyMomentModel.moment

    @JvmField
    val weatherController = MomentWeatherController()
}

/**
 * Holds the weather the provider gave for the window's location and moment; null until a weather
 * load has put it here.
 */
class MomentWeatherController {
    var providerWeather: MomentWeather? = null
}
