// Stand-in for the myTarget SDK (not served by Maven Central): a page built from the SDK's template.
package com.my.target;

import android.content.Context;
import android.widget.FrameLayout;

import ads.core.AdComponentFactory;

public class TemplatePageView extends FrameLayout implements PageView {
    private final AdComponentFactory factory;

    public TemplatePageView(Context context, AdComponentFactory factory) {
        super(context);
        this.factory = factory;
    }
}
