// Stand-in for the myTarget SDK (not served by Maven Central): the view that plays an ad's video.
package com.my.target;

import android.content.Context;
import android.widget.FrameLayout;

import ads.core.DisplayUtils;

public class VideoPlayerView extends FrameLayout {
    private final boolean option;
    private final boolean allowClose;

    public VideoPlayerView(Context context, DisplayUtils displayUtils, boolean option, boolean allowClose) {
        super(context);
        this.option = option;
        this.allowClose = allowClose;
    }
}
