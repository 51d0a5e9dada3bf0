/*
 * Widget provider that only passes 1 to WidgetProvider, as MiniWidgetConfigurationActivity does.
 */
package yo.widget.small;

import widget2.WidgetProvider;

public class MiniWidgetProvider extends WidgetProvider {
    public MiniWidgetProvider() {
        super(1);
    }
}
