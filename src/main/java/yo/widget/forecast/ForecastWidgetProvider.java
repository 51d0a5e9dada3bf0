/*
 * Widget provider that only passes 3 to WidgetProvider, as ForecastWidgetConfigurationActivity
 * does.
 */
package yo.widget.forecast;

import widget2.WidgetProvider;

public class ForecastWidgetProvider extends WidgetProvider {
    public ForecastWidgetProvider() {
        super(3);
    }
}
