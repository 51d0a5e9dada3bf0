/*
 * Renders a placed widget into RemoteViews and pushes them to AppWidgetManager, with one
 * controller per widget id kept in the companion's map. update creates a controller on first use,
 * or anew when the widget's location changed. It then stores the new configuration state and
 * redraws. After that, the controller redraws by itself whenever its WidgetModel's model signals a
 * change, and its WidgetRefresher adds to the views before each push. remove disposes a
 * controller, which stops the refresher and releases the listener and the model.
 */
package yo.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import astro.SunMoonState
import rs.lib.mp.event.EventListener
import widget2.ConfigurationState
import widget2.WidgetModel
import widget2.WidgetRefresher
import yo.app.R
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.weather.WeatherUtil
import yo.lib.mp.model.weather.icon.WeatherIconPicker

/**
 * Draws one placed widget: the title of its location, its temperature, weather icon and update
 * time, and the date and time as it was configured. It draws again when the weather changes.
 */
class WidgetController(private val context: Context, val info: WidgetInfo, private var state: ConfigurationState) {
    /**
     * Built from info in the constructor, so it follows info's location for the controller's whole
     * life.
     */
    val widgetModel = WidgetModel(info)
    private val refresher = WidgetRefresher(this)
    private val iconPicker = WeatherIconPicker()
    /**
     * A single instance, so that dispose removes exactly what init added.
     */
    private val weatherListener = EventListener<Any?> { updateWidget() }

    init {
        // Every controller listens from its creation; dispose is the only place that stops it.
        widgetModel.model.onChange.add(weatherListener)
        refresher.start()
    }

    fun updateWidget() {
        // Each draw builds a fresh RemoteViews for the whole layout and sends it, so nothing from
        // an earlier draw carries over.
        val views = RemoteViews(context.packageName, R.layout.w1_widget)
        // The title stays empty while the location's info is not known.
        val title = LocationInfoCollection.getOrNull(widgetModel.location.resolvedId)?.formatTitle() ?: ""
        views.setTextViewText(R.id.location_name, title)
        views.setViewVisibility(R.id.date, if (state.showDate) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.time, if (state.showTime) View.VISIBLE else View.GONE)
        val weather = widgetModel.model.weather
        views.setTextViewText(R.id.temperature, WeatherUtil.formatTemperature(weather, false, false))
        // The icon's drawable shows the icon frame by its level; weather without one shows none.
        val icon = iconPicker.pickForDayTime(weather, isNight())
        // A negative pick hides the icon with INVISIBLE, which keeps its space, unlike GONE for
        // date and time. The level is clamped, so -1 becomes level 0.
        views.setViewVisibility(R.id.weather_icon, if (icon < 0) View.INVISIBLE else View.VISIBLE)
        views.setInt(R.id.weather_icon, "setImageLevel", icon.coerceAtLeast(0))
        // The refresher gets the views before they are pushed, so whatever it sets goes out in
        // this same update.
        refresher.refreshViews(views)
        AppWidgetManager.getInstance(context).updateAppWidget(info.id, views)
    }

    /**
     * The sun is below the horizon at the location now; false while its info is not known.
     */
    private fun isNight(): Boolean {
        val info = widgetModel.location.getInfo() ?: return false
        val state = SunMoonState()
        // The sun is placed for the model's moment in GMT, at the location's earth position.
        state.update(widgetModel.model.moment.gmt, info.earthPosition)
        // Only a negative elevation counts as night, so a sun exactly on the horizon counts as
        // day.
        return state.sunPosition.elevation < 0
    }

    fun dispose() {
        // Undoes init in reverse: the refresher first, then the weather listener, then the model.
        refresher.stop()
        widgetModel.model.onChange.remove(weatherListener)
        widgetModel.dispose()
    }

    companion object {
        /**
         * Keyed by widget id. It holds at most one controller per widget, which lives until
         * remove, or until a location change replaces it.
         */
        private val controllers = HashMap<Int, WidgetController>()

        /**
         * Draws the widget with its controller, made once for the widget and its location.
         */
        fun update(context: Context, info: WidgetInfo, state: ConfigurationState) {
            var controller = controllers[info.id]
            // A new location needs a new WidgetModel, which is made only in the constructor, so
            // the old controller is disposed and dropped.
            if (controller != null && controller.info.locationId != info.locationId) {
                controller.dispose()
                controller = null
            }
            if (controller == null) {
                // Holds the application context, so a controller that outlives the configuration
                // activity keeps no reference to that activity.
                controller = WidgetController(context.applicationContext, info, state)
                controllers[info.id] = controller
            }
            // Set on a reused controller too, so new date and time choices take effect in this
            // draw.
            controller.state = state
            controller.updateWidget()
        }

        fun remove(id: Int) {
            // An id with no controller does nothing.
            controllers.remove(id)?.dispose()
        }
    }
}
