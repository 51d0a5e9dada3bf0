/*
 * Connects a LocationSearchPresenter to a host screen that embeds the search. attach must run
 * first: it replaces the presenter's closing with close and turns its requests into signals, so
 * the presenter no longer finishes an activity itself. The host answers back through
 * onResultHandled, onLocationSettingsResult and updateLocation, which pass the outcome on to the
 * presenter or the location manager.
 */
package yo.location.ui.mp.search

import rs.lib.mp.event.Signal
import searchresult.LocationSearchResult
import te.LocationArgs
import viewmodel.PermissionDialogState
import viewmodel.WindowTransitionState
import yo.lib.mp.model.YoModel
import yo.location.ui.mp.properties.LocationPropertiesActivity

/**
 * The search screen shown inside another screen: what an activity of its own would do on closing
 * (finish with the result) or for the location settings goes to the host through these signals.
 */
class LocationSearchController(private val presenter: LocationSearchPresenter) {
    /** Asks the host to take the screen away; the value is true to animate the exit. */
    val onHideRequest = Signal<Any?>()

    /** The location picked, a [LocationSearchResult]. */
    val onResult = Signal<Any?>()

    /** A window for the host to open, a [WindowTransitionState]. */
    val onOpenWindow = Signal<Any?>()

    /** A permission request for the host to make, a [viewmodel.PermissionDialogState]. */
    val onPermissionRequest = Signal<Any?>()

    val onOpen = Signal<Any?>()
    val onClose = Signal<Any?>()

    /** A message for the host to show, a [viewmodel.ToastState]. */
    val onToast = Signal<Any?>()

    /**
     * From now on the presenter's closing, its settings and permission requests and a location's
     * properties go to the host.
     */
    fun attach() {
        // With onClose set, the presenter's close no longer calls activityHost.finish.
        presenter.onClose = ::close
        presenter.messageEvent.add {
            // The presenter posts a request code; the settings open as a host window, while the
            // permission goes through a dialog.
            if (it?.requestCode == LocationSearchPresenter.REQUEST_LOCATION_SETTINGS) {
                onOpenWindow.dispatch(WindowTransitionState(WINDOW_LOCATION_SETTINGS))
            }
            if (it?.requestCode == LocationSearchPresenter.REQUEST_LOCATION_PERMISSION) {
                // allowed, the tap goes on; denied, nothing changes
                onPermissionRequest.dispatch(PermissionDialogState { if (presenter.activityHost?.isLocationPermissionGranted == true) presenter.onAction() })
            }
        }
        presenter.propertiesEvent.add {
            // The location id travels in the window's arguments under the properties screen's
            // input key.
            onOpenWindow.dispatch(WindowTransitionState(WINDOW_LOCATION_PROPERTIES, mapOf(LocationPropertiesActivity.EXTRA_LOCATION_ID to it)))
        }
    }

    fun isInitialHomeSearch(): Boolean = presenter.isInitialHomeSearch

    /**
     * A query from outside (speech): shown in the field and searched.
     */
    fun setQuery(text: String) {
        // The text goes to the field first; onTextChange then searches unless the query already
        // equals it.
        presenter.actionEvent.dispatch(text)
        presenter.onTextChange(text)
    }

    /**
     * The host has taken the location picked: the selection takes effect and the screen goes.
     */
    fun onResultHandled(result: LocationSearchResult) {
        YoModel.locationManager.apply()
        onHideRequest.dispatch(true)
    }

    /**
     * Back from the location settings: the "my location" button follows what was set there.
     */
    fun onLocationSettingsResult() {
        // onResume reads again whether geolocation is on and updates the button.
        presenter.onResume()
    }

    /**
     * Back from a location's properties: a changed or renamed location shows anew.
     */
    fun updateLocation(args: LocationArgs) {
        // Other returns from the properties screen leave the list as it is.
        if (args.locationChanged || args.locationRenamed) {
            presenter.refresh()
        }
    }

    private fun close(result: Map<String, Any>) {
        // No id means the user backed out, so the screen only hides. An id is sent on with whether
        // the selection changed, and the changed flag counts only when it is exactly true.
        val locationId = result[LocationSearchPresenter.EXTRA_LOCATION_ID] as String?
        if (locationId == null) {
            onHideRequest.dispatch(true)
            return
        }
        onResult.dispatch(LocationSearchResult(locationId, result[LocationSearchPresenter.EXTRA_LOCATION_CHANGED] == true))
    }

    companion object {
        /** The host's window id for the system location settings. */
        private const val WINDOW_LOCATION_SETTINGS = 12

        /** The host's window id for a location's properties. */
        private const val WINDOW_LOCATION_PROPERTIES = 9
    }
}
