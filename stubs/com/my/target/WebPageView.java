// Stand-in for the myTarget SDK (not served by Maven Central): a page that shows an HTML creative.
package com.my.target;

import android.content.Context;
import android.widget.FrameLayout;

public class WebPageView extends FrameLayout implements PageView {
    private final boolean allowClose;

    public WebPageView(Context context, boolean allowClose) {
        super(context);
        this.allowClose = allowClose;
    }
}
