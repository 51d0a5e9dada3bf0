// Stand-in for the myTarget SDK (not served by Maven Central): how much of a view shows on screen.
package com.my.target;

import android.graphics.Rect;
import android.view.View;

public final class ViewVisibility {
    private ViewVisibility() {
    }

    /**
     * The visible part of the view's area in percent, 0 when it is not shown or has no size.
     */
    public static double percent(View view) {
        int area = view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return 0.0;
        }
        return 100.0 * visible.width() * visible.height() / area;
    }
}
