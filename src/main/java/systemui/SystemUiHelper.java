/*
 * Sets the system-UI visibility flags on a window's decor view from two switches; a null activity
 * or view makes the call do nothing.
 */
package systemui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows or hides the system bars of an activity's window.
 */
public final class SystemUiHelper {
    /**
     * The constructor is private, so the class is used only through its static method.
     */
    private SystemUiHelper() {
    }

    /**
     * With immersive set the status and navigation bars are hidden until the user swipes them in;
     * otherwise they are shown. lightBars asks for dark icons on light bars.
     */
    public static void update(Activity activity, ViewGroup decorView, boolean immersive, boolean lightBars) {
        if (activity == null || decorView == null) {
            return;
        }
        // LAYOUT_STABLE is always set, so content insets stay as if the bars were shown while the
        // bars hide and return.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (immersive) {
            // The LAYOUT flags let content draw under the bars, and IMMERSIVE_STICKY shows the
            // bars only briefly after a swipe.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (lightBars) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // The flags replace the view's earlier value as a whole, so a call with immersive false
        // also clears an earlier immersive mode.
        decorView.setSystemUiVisibility(flags);
    }
}
