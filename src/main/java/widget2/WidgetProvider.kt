/*
 * Handles the system's widget broadcasts for one type. Updates and option changes redraw each
 * widget through WidgetController, and deletion drops both its stored info and its controller
 * entry. All work waits for the host through runWhenReady, because the widget info lives in the
 * host model. A widget with no stored info is skipped; one with no stored state is drawn with a
 * default ConfigurationState, which shows neither date nor time.
 */
package widget2

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import core.YoLog
import yo.host.YoHost
import yo.widget.WidgetController

/**
 * The home screen widget of one [type]; its configuration activity passes the same type. A widget
 * is drawn once its configuration screen has added it; until then updates pass it by.
 */
open class WidgetProvider(private val type: Int) : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        YoLog.i("WidgetProvider.onUpdate(): type=$type, ids=" + appWidgetIds.joinToString(","))
        // The ids are logged at once but handled only when the host is ready.
        YoHost.getInstance().runWhenReady { appWidgetIds.forEach { updateWidget(context, it) } }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        YoLog.i("WidgetProvider.onAppWidgetOptionsChanged(): id=$appWidgetId, " + WidgetOptions(newOptions))
        YoHost.getInstance().runWhenReady { updateWidget(context, appWidgetId) }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        YoHost.getInstance().runWhenReady {
            appWidgetIds.forEach {
                YoHost.getInstance().model.widgetInfoCollection.remove(it)
                WidgetController.remove(it)
            }
        }
    }

    private fun updateWidget(context: Context, id: Int) {
        val collection = YoHost.getInstance().model.widgetInfoCollection
        val info = collection.get(id) ?: return
        WidgetController.update(context, info, collection.getState(id) ?: ConfigurationState())
    }
}
