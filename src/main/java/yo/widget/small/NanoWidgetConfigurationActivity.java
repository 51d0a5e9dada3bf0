/*
 * Configuration screen built with the value 2; it sets only showTime, and NanoWidgetProvider
 * passes the same 2.
 */
package yo.widget.small;

import widget2.ConfigurationState;
import widget2.WidgetConfigActivity;

public class NanoWidgetConfigurationActivity extends WidgetConfigActivity {
    public NanoWidgetConfigurationActivity() {
        super(2);
        ConfigurationState defaults = new ConfigurationState();
        defaults.showTime = true;
        setConfigurationState(defaults);
    }
}
