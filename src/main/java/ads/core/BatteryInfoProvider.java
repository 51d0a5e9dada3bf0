/*
 * Reads the current battery state and stores the charge percentage under "bl" and the status code
 * under "bs" in the inherited key-value store.
 */
package ads.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Helper class for gathering information about current battery state of the device
 */
public class BatteryInfoProvider extends DataProvider {

    public synchronized void collectBattery(Context context) {
        // Registering a null receiver returns the last sticky battery intent without subscribing.
        // If there is none, every stored value is cleared, not only the battery keys.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            clear();
            return;
        }

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        // Integer division gives the percentage, for example a level of 37 on a scale of 50 gives
        // 74. A missing level or a zero scale skips "bl" and leaves any earlier value in place.
        if (level >= 0 && scale > 0) {
            putValue("bl", String.valueOf((level * 100) / scale));
        }
        putValue("bs", String.valueOf(status));
    }

}
