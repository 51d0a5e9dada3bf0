/*
 * Ties a widget's stored info to a live Location and MomentModel. Construction requires a
 * locationId and selects it on a new Location. It marks current weather expiration as
 * presentation-safe and sets connection detection from a dev flag for both auto-updaters, then
 * wraps the location in a MomentModel. dispose releases the model before the location it was built
 * on.
 */
package widget2

import system.DevFlags
import yo.host.YoHost
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.icon.WeatherIconPicker
import yo.widget.WidgetInfo

class WidgetModel(val info: WidgetInfo) {
    val location: Location
    val model: MomentModel
    private var iconPicker = WeatherIconPicker()

    fun dispose() {
        model.dispose()
        location.dispose()
    }

    val isCurrentLocation: Boolean
        get() {
            val id = location.resolvedId ?: return false
            val current = YoHost.getInstance().widgetSelectionController.currentLocationId
            val home = YoHost.getInstance().model.locationManager.resolveHomeId()
            // True only if the resolved id is the widget selection's current location and is not
            // the home location.
            return id == current && id != home
        }

    init {
        // Fails at once rather than building a location with no id to select.
        if (info.locationId == null) {
            throw IllegalStateException("locationId is null")
        }
        location = Location(YoHost.getInstance().model.locationManager, "widget")
        location.select(info.locationId)
        location.weather.current.presentationSafeExpirationAge = true
        val autoUpdateEnabled = DevFlags.isConnectionDetectionSupported()
        location.weather.current.autoUpdater.setConnectionDetectionSupported(autoUpdateEnabled)
        location.weather.forecast.autoUpdater.setConnectionDetectionSupported(autoUpdateEnabled)

        model = MomentModel(location, "widget model, id=" + info.id)
    }
}
