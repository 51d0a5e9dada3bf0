/*
 * A round button on the main view that opens the weather report screen and shows only when
 * reporting applies. Availability is computed on mainThreadPool from the view mode, app support
 * and whether the selected location is "#home". It is then copied into allowed through
 * threadController. Visibility combines allowed with orientation, so on phones it also needs
 * portrait. Location and options changes recompute availability, while stage orientation changes
 * recompute visibility only.
 */
package app.ui.buttons

import app.util.Analytics
import app.App
import main.MainView
import c8.AppInfo
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import ui.Button
import app.util.mainThreadPool
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class ReportWeatherButton(val view: MainView) : Button() {
    val locationListener = EventListener<Event> { updateAvailability() }
    private val optionsListener = EventListener<Event> { updateAvailability() }
    /**
     * This is the threadController-side copy of available, and it is the only input
     * updateVisibility reads from the model path.
     */
    private var allowed = false
    var available = false
        private set

    init {
        instantInteractivityChange = true
        setImage(App.getInstance().getAtlas().getTexture("report_weather"))
        setColorFilter(view.getScreen().getIconColor())
    }

    override var styleName: String? = "round-button"

    private fun updateAvailability() {
        mainThreadPool.checkThread()
        // Not shown in view modes 2 and 3, only for the home location
        available = view.getMode() != 3
                && view.getMode() != 2
                && AppInfo.AppVersion.isWeatherReportSupported()
                && YoModel.locationManager.selectedId == "#home"
        threadController.post {
            if (isDisposed) return@post
            allowed = available
            updateVisibility()
        }
    }

    private fun onOrientationChange(value: Any?) {
        updateVisibility()
    }

    private fun updateVisibility() {
        // For example, allowed true on a phone in landscape gives false. On a non-phone device
        // orientation is ignored, so allowed alone decides.
        visible = allowed && (!AppInfo.AppVersion.isPhone() || requireStage().isPortrait())
    }

    override fun onClick() {
        mainThreadPool.post {
            Analytics.logEvent("ugc_weather_button_action", null)
            GeneralOptions.markFeatureSeen("reportWeatherButton")
            view.getController().openWeatherReport()
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        mainThreadPool.post {
            if (isDisposed) return@post
            updateAvailability()
            val model = YoModel
            model.locationManager.onChange.add(locationListener)
            model.options.onChange.add(optionsListener)
        }
        // The orientation subscription runs synchronously here, while the listener registration
        // and the first availability update are posted.
        requireStage().getOnOrientationChange().subscribe(::onOrientationChange)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        requireStage().getOnOrientationChange().unsubscribe(::onOrientationChange)
        mainThreadPool.post {
            val model = YoModel
            model.locationManager.onChange.remove(locationListener)
            model.options.onChange.remove(optionsListener)
        }
    }

}
