/*
 * Creates the main location and its moment model, both under the id "main". dispose releases the
 * moment model before the location it was built on.
 */
package mainwindow

import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel

/**
 * What the main window shows: its location and the moment there, with the weather of that moment.
 */
class WindowModel(locationManager: LocationManager) {
    @JvmField
    val location = Location(locationManager, "main")

    @JvmField
    val momentModel = MomentModel(location, "main")

    fun getLocation(): Location = location

    fun dispose() {
        momentModel.dispose()
        location.dispose()
    }
}
