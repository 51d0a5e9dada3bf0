/*
 * Builds the intent a launcher sends to a widget's configuration activity, carrying the widget id
 * and the extra_new_widget flag, and drives that activity through create, start and resume with
 * Robolectric, returning it for checks.
 */
package yo.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Opens a widget's configuration screen as the launcher does when the widget is placed.
 */
object WidgetTestSupport {
    fun configure(activityClass: Class<out Activity>, id: Int, newWidget: Boolean = true): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), activityClass)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra("extra_new_widget", newWidget)
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }
}
