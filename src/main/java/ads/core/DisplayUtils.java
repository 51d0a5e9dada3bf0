/*
 * Static helpers. getDensity reads the system resources and so ignores any per-context density,
 * while dpToPx and getDisplaySize use the given context's metrics.
 */
package ads.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen sizes and density conversions.
 */
public class DisplayUtils {
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * dp to whole pixels at the context's density, rounded.
     */
    public static int dpToPx(int dp, Context context) {
        // Example: 50 dp at density 2.625 is 131.25, which rounds to 131.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
