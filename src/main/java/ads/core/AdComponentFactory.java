/*
 * Builds the ad's views and helpers from one shared Android context and settings object, so
 * callers need not pass them on every creation. The allowClose flag is read only when a view is
 * created, so it must be set before createVideoPlayer or createPageView for those views to get the
 * new value.
 */
package ads.core;

import android.content.Context;

public class AdComponentFactory {
    public final Context context;
    public final com.my.target.SdkSettings settings;
    /**
     * Defaults to true; changing it later does not reach views that were already created.
     */
    public boolean allowClose = true;

    public AdComponentFactory(com.my.target.SdkSettings settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public static AdComponentFactory create(com.my.target.SdkSettings settings, Context context) {
        return new AdComponentFactory(settings, context);
    }

    public com.my.target.VideoPlayerView createVideoPlayer(DisplayUtils displayUtils, boolean option) {
        return new com.my.target.VideoPlayerView(context, displayUtils, option, allowClose);
    }

    public com.my.target.AdRenderer createRenderer() {
        return new com.my.target.AdRenderer(context);
    }

    /**
     * Delegates to AdBuilder.create with the held settings and context.
     */
    public AdBuilder createStatsSender(AdMedia adMedia) {
        return AdBuilder.create(adMedia, settings, context);
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public com.my.target.PageView createTemplateView() {
        return new com.my.target.TemplatePageView(context, this);
    }

    public AdPlayerView createPlayer(DisplayUtils displayUtils, boolean option) {
        return new AdPlayerView(context, displayUtils, option);
    }

    public com.my.target.PageView createPageView() {
        return new com.my.target.WebPageView(context, allowClose);
    }
}
