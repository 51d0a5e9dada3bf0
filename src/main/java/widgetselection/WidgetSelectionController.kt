package widgetselection

import yo.host.YoHost

/**
 * The host's controller for the widget the user is setting up; made once the host is loaded.
 */
class WidgetSelectionController {
    /**
     * The resolved id of the location the app shows now; null while it is not known.
     */
    val currentLocationId: String?
        get() = YoHost.getInstance().model.locationManager.let { it.resolveId(it.selectedId) }
}
