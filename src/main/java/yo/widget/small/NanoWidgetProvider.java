/*
 * Widget provider that only passes 2 to WidgetProvider, as NanoWidgetConfigurationActivity does.
 */
package yo.widget.small;

import widget2.WidgetProvider;

public class NanoWidgetProvider extends WidgetProvider {
    public NanoWidgetProvider() {
        super(2);
    }
}
