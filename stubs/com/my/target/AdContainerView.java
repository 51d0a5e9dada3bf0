// Stand-in for the myTarget SDK (not served by Maven Central): the clickable view that holds an ad.
package com.my.target;

import android.content.Context;
import android.widget.FrameLayout;

public class AdContainerView extends FrameLayout {
    public AdContainerView(Context context) {
        super(context);
    }
}
