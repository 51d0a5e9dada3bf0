/*
 * Widget provider that only passes 5 to WidgetProvider, as ClockWidgetConfigurationActivity does.
 */
package yo.widget.clock;

import widget2.WidgetProvider;

public final class ClockWidgetProvider extends WidgetProvider {
    public ClockWidgetProvider() {
        super(5);
    }
}
