/*
 * Widget provider that only passes 6 to WidgetProvider, as ClockSmallWidgetConfigurationActivity
 * does.
 */
package yo.widget.clock;

import widget2.WidgetProvider;

public final class ClockSmallWidgetProvider extends WidgetProvider {
    public ClockSmallWidgetProvider() {
        super(6);
    }
}
