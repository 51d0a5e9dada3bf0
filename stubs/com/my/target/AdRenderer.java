// Stand-in for the myTarget SDK (not served by Maven Central): draws an ad's content into a view.
package com.my.target;

import android.content.Context;
import android.widget.FrameLayout;

public class AdRenderer extends FrameLayout {
    public AdRenderer(Context context) {
        super(context);
    }
}
