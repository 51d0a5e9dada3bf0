/*
 * Configuration screen built with the value 4, whose default state shows both date and time;
 * InspectorWidgetProvider passes the same 4.
 */
package yo.widget.inspector;

import widget2.ConfigurationState;
import widget2.WidgetConfigActivity;

public class InspectorWidgetConfigurationActivity extends WidgetConfigActivity {
    public InspectorWidgetConfigurationActivity() {
        super(4);
        ConfigurationState defaults = new ConfigurationState();
        defaults.showDate = true;
        defaults.showTime = true;
        setConfigurationState(defaults);
    }
}
