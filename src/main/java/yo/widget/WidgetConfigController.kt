/*
 * Runs a widget's configuration screen for the activity that owns it. The activity calls the
 * setters first, then start: start sets a cancel result, loads the saved location and state of a
 * widget already placed, fills the date and time boxes and subscribes to location changes. dispose
 * and onStop unsubscribe. The OK click writes the boxes into the state, saves a WidgetInfo with it
 * in the host's widget collection, and draws it through WidgetController.update.
 */
package yo.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import core.YoLog
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import widget2.ConfigurationState
import widget2.WidgetConfigActivity
import widget2.WidgetOptions
import yo.app.R
import yo.host.YoHost
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The configuration screen of one widget. Leaving the screen cancels placing the widget; the OK
 * button adds it to the host's widgets as configured, draws it and closes the screen with the
 * widget id as the result.
 */
class WidgetConfigController(private val activity: WidgetConfigActivity) {
    /**
     * Stays true unless setNewWidget says otherwise. Only a widget already placed has a saved
     * location and state for start to read.
     */
    private var isNewWidget = true
    /**
     * Stays INVALID_APPWIDGET_ID unless setWidgetId runs before start. This value goes into both
     * the cancel result and the OK result.
     */
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * For a placed widget, start swaps in the saved state. confirm writes the boxes into this same
     * object before storing it.
     */
    private var state = ConfigurationState()
    private var type = 0
    /**
     * Stays the home location unless a placed widget's saved info names another one.
     */
    private var locationId = LocationId.HOME
    private var previewOptions: WidgetOptions? = null

    private val locationManager
        get() = YoHost.getInstance().model.locationManager

    /**
     * Kept in a field so that dispose and onStop remove the same instance that start added.
     */
    private val locationListener = EventListener<Event> { updateLocationTitle() }

    private lateinit var dateBox: CheckBox
    private lateinit var timeBox: CheckBox

    fun setNewWidget(value: Boolean) {
        isNewWidget = value
    }

    fun setWidgetId(id: Int) {
        widgetId = id
    }

    fun setConfigurationState(value: ConfigurationState) {
        state = value
    }

    /**
     * The widget's type, the number its provider and configuration activity share.
     */
    fun setLayoutId(value: Int) {
        type = value
    }

    fun start() {
        // The result is set first, so backing out at any point before OK reports a cancel for this
        // widget id. confirm overwrites it with OK.
        activity.setResult(Activity.RESULT_CANCELED, createResult())
        // A widget already placed is configured again from what it shows now.
        val collection = YoHost.getInstance().model.widgetInfoCollection
        if (!isNewWidget) {
            // A widget missing from the collection keeps the defaults. A missing state keeps
            // whatever setConfigurationState gave.
            collection.get(widgetId)?.let { locationId = it.locationId }
            collection.getState(widgetId)?.let { state = it }
        }
        // The lateinit boxes are assigned only here. confirm can run only through the OK listener
        // set below, so they are always ready by then.
        dateBox = activity.findViewById(R.id.show_date)
        timeBox = activity.findViewById(R.id.show_time)
        dateBox.isChecked = state.showDate
        timeBox.isChecked = state.showTime
        activity.findViewById<TextView>(R.id.ok).setOnClickListener { confirm() }
        locationManager.onChange.add(locationListener)
        // Draws the title once now; after that, changes arrive through locationListener.
        updateLocationTitle()
    }

    fun dispose() {
        locationManager.onChange.remove(locationListener)
    }

    fun onSizeChanged(widthDp: Int, heightDp: Int) {
        previewOptions = WidgetOptions(widthDp, heightDp, widthDp, heightDp)
        YoLog.i("WidgetConfigController.onSizeChanged(): $previewOptions")
    }

    /**
     * The screen starts no other screen for a result, so one that arrives is only logged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        YoLog.i("WidgetConfigController.onActivityResult(): requestCode=$requestCode, resultCode=$resultCode")
    }

    /**
     * The screen asks for no permission, so an answer is only logged.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        YoLog.i("WidgetConfigController.onRequestPermissionsResult(): requestCode=$requestCode")
    }

    /**
     * Off screen the location title need not follow the location manager; it is read again on OK.
     */
    fun onStop() {
        locationManager.onChange.remove(locationListener)
    }

    private fun confirm() {
        state.showDate = dateBox.isChecked
        state.showTime = timeBox.isChecked
        // The type and location come from the fields and the date and time from the boxes, so a
        // reconfigured widget keeps its saved location.
        val info = WidgetInfo(widgetId, type, locationId)
        // put replaces any earlier entry with this id, so confirming the same widget twice still
        // leaves one entry.
        YoHost.getInstance().model.widgetInfoCollection.put(info, state)
        // WidgetController.update reuses this id's controller unless the location changed, and
        // draws with the state just saved.
        WidgetController.update(activity, info, state)
        activity.setResult(Activity.RESULT_OK, createResult())
        activity.finish()
    }

    private fun updateLocationTitle() {
        // The stored id goes through resolveId before the lookup. When no info is known for the
        // result, the title is empty.
        val info = LocationInfoCollection.getOrNull(locationManager.resolveId(locationId))
        activity.findViewById<TextView>(R.id.location_name).text = info?.formatTitle() ?: ""
    }

    /**
     * Every result carries the widget id, which AppWidgetManager requires from a configuration
     * activity.
     */
    private fun createResult(): Intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
}
