// Stand-in for the myTarget SDK (not served by Maven Central): the view a banner item is bound to.
package com.my.target;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerView {
    private final FrameLayout view;
    BannerItem boundItem;

    public BannerView(Context context) {
        this.view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }
}
