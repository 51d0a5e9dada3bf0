/*
 * Widget provider that only passes 4 to WidgetProvider, as InspectorWidgetConfigurationActivity
 * does.
 */
package yo.widget.inspector;

import widget2.WidgetProvider;

public class InspectorWidgetProvider extends WidgetProvider {
    public InspectorWidgetProvider() {
        super(4);
    }
}
