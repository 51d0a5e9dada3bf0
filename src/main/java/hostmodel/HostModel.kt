/*
 * Reaches the model singleton's location manager and owns a widget collection of its own.
 * isStarted guards start() so the location selection is applied once. start() is the strict entry
 * and throws when repeated, while prepare() is the tolerant one.
 */
package hostmodel

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.widget.WidgetInfoCollection

/**
 * The host's view of the model: the location manager it selects and follows.
 */
class HostModel {
    /**
     * Read from the model object on every access rather than kept, so it always follows the
     * model's current manager.
     */
    val locationManager: LocationManager
        get() = YoModel.locationManager

    /**
     * The widgets the user placed, which the background weather work keeps fresh.
     */
    val widgetInfoCollection = WidgetInfoCollection()

    var isStarted = false
        private set

    /**
     * Applies the location selected at load, so listeners see the home location from the start.
     */
    fun start() {
        check(!isStarted) { "HostModel already started" }
        isStarted = true
        locationManager.apply()
    }

    /**
     * Starts the model unless it has started already: a screen that can open before the main one
     * calls this before it uses the model.
     */
    fun prepare() {
        if (!isStarted) start()
    }
}
