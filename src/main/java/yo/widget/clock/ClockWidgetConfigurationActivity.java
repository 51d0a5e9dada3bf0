/*
 * Configuration screen built with the value 5, whose default state shows both date and time;
 * ClockWidgetProvider passes the same 5.
 */
package yo.widget.clock;

import widget2.ConfigurationState;
import widget2.WidgetConfigActivity;

public final class ClockWidgetConfigurationActivity extends WidgetConfigActivity {
    public ClockWidgetConfigurationActivity() {
        super(5);
        ConfigurationState defaults = new ConfigurationState();
        defaults.showDate = true;
        defaults.showTime = true;
        setConfigurationState(defaults);
    }
}
