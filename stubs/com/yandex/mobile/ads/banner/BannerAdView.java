// Stand-in for the Yandex Mobile Ads SDK (not served by Maven Central): the banner view.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the unit, size and event listener the app gives it; destroy drops the listener.
 */
public class BannerAdView extends FrameLayout {
    private String adUnitId;
    private BannerAdSize adSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The size is only stored here, while the SDK lays out and loads the banner at it.
     */
    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
