/*
 * A "Set as Home" text button that is visible only while the selected location is not home.
 * Clicking it makes that location the fixed home. The location is read fresh from the screen model
 * on each access, so visibility follows the current selection, and changes to it are watched while
 * the button is on stage.
 */
package app.ui.buttons

import app.util.mainThreadPool
import i18n.Localizer
import main.MainView
import rs.lib.mp.event.Event
import ui.Button
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.Location

class SetHomeButton(private val view: MainView) : Button() {
    public val location: Location
        get() = view.getScreen().getModel().getLocations().getSelected()

    init {
        isInteractive = true
        isHandCursor = true
        instantInteractivityChange = true
        name = "tv-button"
        invalidateContent()
        getBody().setText(Localizer.translate("Set as Home"))
    }

    /**
     * The selected location becomes the fixed home, with geolocation off.
     */
    override fun onClick() {
        mainThreadPool.post {
            val locationManager = YoModel.locationManager
            locationManager.fixedHomeId = location.id
            locationManager.isGeoLocationOn = false
            // apply comes after both settings, so it sees the new home id together with
            // geolocation turned off.
            locationManager.apply()
        }
    }

    private fun onLocationChange(event: Event) {
        updateVisibility()
    }

    private fun updateVisibility() {
        visible = !location.isHome()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateVisibility()
        location.onChange.subscribe(::onLocationChange)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        location.onChange.unsubscribe(::onLocationChange)
    }
}
