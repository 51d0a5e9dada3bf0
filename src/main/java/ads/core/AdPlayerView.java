/*
 * A FrameLayout that also carries a DisplayUtils and a boolean option, both set once at
 * construction and exposed as final fields.
 */
package ads.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view an ad's player is shown in.
 */
public class AdPlayerView extends FrameLayout {
    public final DisplayUtils displayUtils;
    public final boolean option;

    public AdPlayerView(Context context, DisplayUtils displayUtils, boolean option) {
        super(context);
        this.displayUtils = displayUtils;
        this.option = option;
    }
}
