/*
 * Converts dp to pixels by the display density: 10 dp at density 2.0 is 20 px.
 */
package utils;

import android.content.Context;

public abstract class DensityUtils {
    /**
     * Density-independent pixels to pixels at the context's display density.
     */
    public static float toPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
