package ads.core;

import android.content.Context;

/**
 * Builds ad views and players with a shared context. allowClose is read when each player or page
 * view is created, so set it before calling those methods.
 */
public class AdComponentFactory {
    public final Context context;
    public final com.my.target.d_2 settings;
    public boolean allowClose = true;

    public AdComponentFactory(com.my.target.d_2 settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public static AdComponentFactory create(com.my.target.d_2 settings, Context context) {
        return new AdComponentFactory(settings, context);
    }

    public com.my.target.x1_2 createVideoPlayer(DisplayUtils displayUtils, boolean option) {
        return new com.my.target.x1_2(context, displayUtils, option, allowClose);
    }

    public com.my.target.b2_2 createRenderer() {
        return new com.my.target.b2_2(context);
    }

    public AdBuilder createStatsSender(AdMedia adMedia) {
        return AdBuilder.create(adMedia, settings, context);
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public com.my.target.w0_2 createTemplateView() {
        return new com.my.target.s1_2(context, this);
    }

    public AdPlayerView createPlayer(DisplayUtils displayUtils, boolean option) {
        return new AdPlayerView(context, displayUtils, option);
    }

    public com.my.target.w0_2 createPageView() {
        return new com.my.target.o2_2(context, allowClose);
    }
}
