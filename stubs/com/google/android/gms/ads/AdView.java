// Stand-in for Google Mobile Ads (not served by Maven Central): the banner view. No network: a load answers on the main thread with a plain banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private ResponseInfo responseInfo;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Null until an ad has been served. */
    public ResponseInfo getResponseInfo() {
        // Nothing in this stub assigns it, so it stays null even after a load reports success,
        // where the SDK fills it in once an ad is served.
        return responseInfo;
    }

    /**
     * Reports the banner loaded and shown, unless a test called MobileAds.failNextLoad; a
     * destroyed view reports nothing.
     */
    public void loadAd(AdRequest request) {
        FullScreenPlay.answerLoad(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        }, error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
