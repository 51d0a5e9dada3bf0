/*
 * Configuration screen built with the value 3; it sets only showDate and leaves every other field
 * as ConfigurationState creates it.
 */
package yo.widget.forecast;

import widget2.ConfigurationState;
import widget2.WidgetConfigActivity;

public class ForecastWidgetConfigurationActivity extends WidgetConfigActivity {
    public ForecastWidgetConfigurationActivity() {
        super(3);
        ConfigurationState defaults = new ConfigurationState();
        defaults.showDate = true;
        setConfigurationState(defaults);
    }
}
