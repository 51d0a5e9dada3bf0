/*
 * Configuration screen built with the value 6, whose default state shows both date and time;
 * ClockSmallWidgetProvider passes the same 6.
 */
package yo.widget.clock;

import widget2.ConfigurationState;
import widget2.WidgetConfigActivity;

public final class ClockSmallWidgetConfigurationActivity extends WidgetConfigActivity {
    public ClockSmallWidgetConfigurationActivity() {
        super(6);
        ConfigurationState defaults = new ConfigurationState();
        defaults.showDate = true;
        defaults.showTime = true;
        setConfigurationState(defaults);
    }
}
