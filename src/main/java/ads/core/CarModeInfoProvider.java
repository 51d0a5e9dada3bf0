/*
 * Checks whether the device UI is in car mode and records this as the flag "isc".
 */
package ads.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Helper class for gathering information about current device
 */
public class CarModeInfoProvider extends DataProvider {

    public static boolean isCarMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not in car mode.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public void putCarModeFlag(Context context) {
        // Outside car mode, null removes "isc", so the key is either "1" or absent, never "0".
        putValue("isc", isCarMode(context) ? "1" : null);
    }
}
