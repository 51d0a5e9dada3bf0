/*
 * A round button on the main view that switches between a map icon and a radar icon and shows or
 * hides itself from model state. When added to the stage it posts to mainThreadPool to register
 * location and remote-config listeners and run both updates once. Removal posts the matching
 * unregistration. Each update computes its value on the mainThreadPool side, then posts the result
 * through threadController, skipping it if the button was disposed meanwhile. Clicking logs an
 * analytics event, marks the feature seen and opens the radar, all on mainThreadPool.
 */
package app.ui.buttons

import app.util.Analytics
import app.App
import main.MainView
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import ui.Button
import app.util.mainThreadPool
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationConstants
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions

class RadarButton(val view: MainView): Button() {
    val locationListener = EventListener<Event> { updateIcon() }
    private val mapIcon = App.getInstance().getAtlas().getTexture("ic_map_white_24dp")
    val radarIcon = App.getInstance().getAtlas().getTexture("ic_radar_white_24dp")
    var radarEnabled = false
        private set

    init {
        isInteractive = true
        instantInteractivityChange = true
        setColorFilter(view.getScreen().getIconColor())
        setImage(mapIcon)
    }

    private val remoteConfigListener = EventListener<Any?> { updateVisibility() }
    override var styleName: String? = "round-button"

    private fun updateIcon() {
        mainThreadPool.checkThread()
        val model = YoModel
        // checkNotNull throws IllegalStateException when resolveId gives null for the selected id,
        // so this path needs a resolvable selected location.
        val locationId = checkNotNull(model.locationManager.resolveId(model.locationManager.selectedId))
        val info = LocationInfoCollection.getOrNull(locationId)
        // The radar icon is chosen for a location in the USA or in a country for which
        // isForecaRadarCountry holds. When no info is cached for the id, the result is false and
        // the map icon is used.
        val forecaRadar = info?.let { it.isUsa() || LocationConstants.isForecaRadarCountry(it.countryId) } ?: false
        threadController.post {
            if (isDisposed) return@post
            setImage(if (forecaRadar) radarIcon else mapIcon)
        }
    }

    private fun updateVisibility() {
        mainThreadPool.checkThread()
        val model = YoModel
        // Not shown in view modes 2 and 3
        radarEnabled = view.getMode() != 3
                && view.getMode() != 2
                && model.isMapAvailable
                && model.remoteConfig.getBoolean("foreca_radar_enabled")
                && model.remoteConfig.getBoolean("show_radar_button")
        threadController.post {
            if (isDisposed) return@post
            // radarEnabled is written on the mainThreadPool side and only read here, so the public
            // value can change before visibility catches up.
            visible = radarEnabled
        }
    }

    override fun onClick() {
        mainThreadPool.post {
            Analytics.logEvent("radar_button_action", null)
            GeneralOptions.markFeatureSeen("radarButton")
            view.getController().openRadar()
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        mainThreadPool.post {
            if (isDisposed) return@post
            YoModel.locationManager.onChange.add(locationListener)
            YoModel.remoteConfig.onChange.add(remoteConfigListener)
            updateIcon()
            updateVisibility()
        }

    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        mainThreadPool.post {
            val model = YoModel
            model.locationManager.onChange.remove(locationListener)
            model.remoteConfig.onChange.remove(remoteConfigListener)
        }
    }

}
