/*
 * Builds a widget's PendingIntent from its id, location and a day given in milliseconds.
 */
package widget;

import android.app.PendingIntent;

import yo.lib.mp.model.location.LocationInfo;

public interface WidgetIntentFactory {
    public PendingIntent createIntent(int widgetId, boolean forService, LocationInfo location, long dayMillis);
}
