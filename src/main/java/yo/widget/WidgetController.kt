package yo.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import widget2.ConfigurationState
import yo.app.R
import yo.host.YoHost
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Draws one placed widget: the title of its location, and the date and time as it was configured.
 */
class WidgetController(private val context: Context, val info: WidgetInfo, private val state: ConfigurationState) {
    fun updateWidget() {
        val views = RemoteViews(context.packageName, R.layout.w1_widget)
        val locationId = YoHost.getInstance().model.locationManager.resolveId(info.locationId)
        // The title stays empty while the location's info is not known.
        val title = LocationInfoCollection.getOrNull(locationId)?.formatTitle() ?: ""
        views.setTextViewText(R.id.location_name, title)
        views.setViewVisibility(R.id.date, if (state.showDate) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.time, if (state.showTime) View.VISIBLE else View.GONE)
        AppWidgetManager.getInstance(context).updateAppWidget(info.id, views)
    }
}
