/*
 * Callback that writes its changes into a widget's RemoteViews.
 */
package widget;

import android.widget.RemoteViews;

public interface WidgetUpdater {
    void apply(RemoteViews view);
}
